/*
 * Lets a user who has forgotten their password enter an email, checks with the server that an
 * account uses it, and then has the server send a mail for that account. Requests go out through
 * the base class's httpResquest under a tag, and each reply comes back into getHttpResultForTag,
 * which branches on that tag. The mobile field is shared state: the click handler overwrites it
 * with the entered email before the username check, and later branches send it as the username. A
 * good reply to the mail request shows a dialog whose button opens ForgetPasswordActivity with the
 * email.
 */
package com.sz.qw;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;
import com.sz.qw.dialog.AnimationDialog;
import com.sz.qw.dialog.AnimationDialogClickListener;
import com.sz.qw.dialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity
{
    private final String TAG = "RegisterNewAccountActivity";

    private ClearEditText email_text;

    private Button button_next;

    private String mobile;

    private String password;

    String countryCode;

    /**
     * Tags are matched by index in getHttpResultForTag, so reordering this array changes which
     * branch handles each reply: index 2 is the mail request and index 3 is the username check.
     */
    private String[] httpTag = { "register", "login", "get_sms_code", "isCheck_Register" };   //isCheck_Register当用户点击下一步,判断用户注册信息是否正确

    @Override
    protected void initView()
    {
    }

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();  //标题
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.common_title);
        // Fills the common_title layout set as the custom view just above, so it has to run after
        // setCustomView.
        CommonTitleBar.addLeftBackAndMidTitle(this, getString(R.string.forget_password_text));  //设置标题样式

        setContentView(R.layout.activity_register_new_account);   //设置这个Activity界面
        // The email input is bound to the view with id password_tv in the shared registration
        // layout.
        email_text = (ClearEditText)findViewById(R.id.password_tv);
        button_next = (Button)findViewById(R.id.button_next);

        mobile = getIntent().getStringExtra("mobile");   //根据相应的键获取对应的值,获取注册手机号
        countryCode = getIntent().getStringExtra("countryCode");
        // Pre-fills the box with the mobile extra, or leaves it empty when that extra is null or
        // empty.
        email_text.setText(TextUtils.isEmpty(mobile) ? "" : mobile);   //如果mobile为空, email_text.setText(""); 否则显示mobile
        button_next.setOnClickListener(new View.OnClickListener()   //设置点击下一步按钮后,进行判断邮箱是否存在
        {
            @Override
            public void onClick(View v)
            {
                String email = email_text.getText().toString();   //获得用户输入的邮箱的字符串
                // An empty string stops at the first test, so ToolBox.isEmail only sees non-empty
                // text.
                if (!TextUtils.isEmpty(email) && ToolBox.isEmail(email)) // 判断邮箱格式是否正确
                {
                    // Kept in the field because the isCheck_Register branch later reads mobile,
                    // not the text box, to request the mail.
                    mobile = email;
                    check_identifier(mobile);//调用check_identifier()方法向服务器判断邮箱是否存在
                }
                else
                {
                    GToast.show(getApplicationContext(), "Email is Invalid!");
                }

            }
        });
    }

    Response.Listener<JSONObject> request_sms_listener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            System.out.println("response=" + response);
            try
            {
                int code = response.getInt("error");
                Log.d(TAG, "code=" + code);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }

    };

    Response.ErrorListener error_listener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Toast.makeText(ForgetPwdActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            System.out.println("sorry, Request Error.");
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Sends the username with type "register" under tag get_sms_code; a 200 reply for that tag
     * leads to showSendVercodeDialog.
     */
    private void requestEmailCode(String username)
    {

        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("username", username);
        heads.put("type", "register");

        httpResquest(httpTag[2], "https://cloud.camservice.example/user/request_email_code", heads);
    }

    // 检測用戶是否存在
    private void check_identifier(String username)
    {
        // Set on the base activity before the request; NotificationActivity passes false for its
        // own login.
        setIsNeedLoadPressdialog(true);
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("username", username);
        // The reply arrives under tag isCheck_Register and is handled by the httpTag[3] branch of
        // getHttpResultForTag.
        httpResquest(httpTag[3], "https://cloud.camservice.example/user/check_username", heads);
    }

    private void showSendVercodeDialog()
    {
        AnimationDialog sendVercodeDialog = DialogFactory.createConfirmDialog(this);
        sendVercodeDialog.setTitle("Email has been sent!");
        sendVercodeDialog.setContentText("Please check the email and get verified.");

        sendVercodeDialog.setMiddleListener(new AnimationDialogClickListener()
        {

            @Override
            public void onAnimationDialogClick(Object oj)
            {
                // Reads the text box again when the button is pressed, so the value passed on is
                // whatever the box holds at that moment.
                String mobile = email_text.getText().toString();
                Intent nextIntent = new Intent();
                nextIntent.putExtra("mobile", mobile);
                nextIntent.setClass(getApplicationContext(), ForgetPasswordActivity.class);
                startActivity(nextIntent);
                // Finishing here means going back from ForgetPasswordActivity does not return to
                // this screen.
                finish();
            }
        });
        sendVercodeDialog.show();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result)
    {
        // Every reply must carry a _status map. If it is missing, the next line throws a
        // NullPointerException, and a non-numeric _code makes parseInt throw below.
        HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
        LogUtils.e("========getStatus======" + getStatus.get("_message"));

        if (httpTag[0].equals(tag))
        {
            // On 200 it logs in with mobile and password, and the login reply comes back under
            // httpTag[1].
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200)
            {
                GToast.show(this, R.string.registration_successful_);
                // 处理注册
                userLogin(mobile, password);
            }
            else if (getStatus.get("_message") != null)
            {
                GToast.show(this, getStatus.get("_message").toString());
            }
        }
        else if (httpTag[1].equals(tag))
        {
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200)
            {
                HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
                GToast.show(this, R.string.login_success_);

                // The uid, account, country code and password are saved to shared preferences.
                // NotificationActivity reads the saved mobile and password back to log in again.
                SharedPreUtils.getInstance(this).addOrModify("uid", String.valueOf(getData.get("uid")));
                SharedPreUtils.getInstance(this).addOrModify("username", mobile);
                SharedPreUtils.getInstance(this).addOrModify("countryCode", countryCode);
                SharedPreUtils.getInstance(this).addOrModify("password", password);
                SharedPreUtils.getInstance(this).addOrModify("mobile", mobile);

                // The key is spelled as the server sends it. If the map is absent, the token
                // lookup on the next line throws.
                HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData.get("global_sesison");

                if(global_sesison.get("token") != null)
                {
                    SharedPreUtils.getInstance(this).addOrModify("token", String.valueOf(global_sesison.get("token")));
                    BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
                }
                if(getData.get("uid") != null)
                {
                    BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
                }
                // Runs before Main is started, so whatever the application exit does has already
                // happened when Main opens.
                BaseApplication.getInstance().exit();

                IntentUtils.startActivity(this, Main.class);

            }
            else if (getStatus.get("_message") != null)
            {
                GToast.show(this, getStatus.get("_message").toString());
            }
        }
        else if (httpTag[2].equals(tag))
        {
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200)
            {
                // 发送成功
                showSendVercodeDialog();
            }
            else if (getStatus.get("_message") != null)
            {
                GToast.show(this, getStatus.get("_message").toString());
            }
        }
        else if (httpTag[3].equals(tag))  //检测用户是否存在的结果
        {
            // Code 3201 is treated as "account exists". For example, a registered email gives
            // 3201, then requestEmailCode(mobile), then get_sms_code returns 200 and the dialog is
            // shown. Code 3211 shows the not-found toast, and any other code shows nothing.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 3201)
            {
                requestEmailCode(mobile);
            }
            else if(Integer.parseInt(getStatus.get("_code").toString()) == 3211)
            {
                GToast.show(this, "your email address does not exist!");
            }
        }
        // The base class handler runs after this class's branch has acted on the reply.
        super.getHttpResultForTag(tag, result);
    }

    private void userLogin(String username, String pwd)
    {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("username", username);
        heads.put("password", pwd);
        httpResquest(httpTag[1], "https://cloud.camservice.example/user/login", heads);
    }
}
