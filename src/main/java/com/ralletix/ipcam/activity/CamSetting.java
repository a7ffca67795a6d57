/*
 * Settings screen: a list of rows opens the password-change or feedback screens or starts an
 * update check, and an exit button opens a confirmation dialog that can clear the cache before
 * logging out. Update and logout requests go through httpResquest with a tag from httpTag, and
 * getHttpResultForTag branches on that tag to offer the update or to end the session and open the
 * login screen. Accepting an update downloads the package on a background thread into external
 * storage while a progress dialog tracks the bytes. Cancelling that dialog sets interceptFlag,
 * which the download loop checks between reads, and a finished file is installed only if its
 * package name and signatures match this app.
 */
package com.ralletix.ipcam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.adapter.CommAdapter;
import com.ralletix.ipcam.adapter.CommViewHolder;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.IntentUtils;
import com.sz.jalnonor.R;
import com.sz.qw.UserLoginActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CamSetting extends BaseActivity {
	@InjectView(R.id.btn_exit)
	Button btn_exit;

	@InjectView(R.id.btn_title_left)
	Button btn_title_left;

	@InjectView(R.id.mListView)
	ListView listView;

	/** 设置listView对应数据 */
	ArrayList<String> listData = new ArrayList<String>();
	/**
	 * Built in initView over listData; only the update row also shows the installed version name.
	 */
	CommAdapter<String> mAdapter = null;

	/**
	 * 断点，中断下载更新包
	 */
	private volatile boolean interceptFlag = false;

	/**
	 * Id used by showDialog, onCreateDialog and removeDialog; because the dialog is removed rather
	 * than dismissed, each showing inflates a fresh view.
	 */
	private static final int DIALOG_EXIT = 1000;

	/**
	 * Index 0 tags the version check and index 1 the logout; getHttpResultForTag compares the
	 * incoming tag against these same entries.
	 */
	private String[] httpTag = { "update", "logout" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_main_setting);
	}

	@Override
	protected void initView() {
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CamSetting.this.showDialog(DIALOG_EXIT);

			}
		});
		btn_title_left.setVisibility(View.GONE);
		/** 设置Adapter */
		String[] array = getResources().getStringArray(R.array.setting_item);
		// Copies the string-array resource into listData; the row order must match the position
		// cases in the click listener and the position check in convert.
		for (int i = 0; i < array.length; i++) {
			listData.add(array[i]);
		}
		mAdapter = new CommAdapter<String>(this, listData,
				R.layout.setting_list_item) {
			@Override
			public void convert(CommViewHolder helper, int position, String item) {
				helper.setText(R.id.tv_name, item);
				// Position 2 is the update row, so it shows the versionName from getVersion; every
				// other row sets the field to null.
				if (position == 2) {
					helper.setText(R.id.tv_code, getVersion());
				} else
					helper.setText(R.id.tv_code, null);
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens password change, 1 opens feedback and 2 starts the update
				// check; any other position does nothing.
				switch (position) {
				case 0:
					IntentUtils.startActivity(CamSetting.this, UpdataPwd.class);
					break;
				case 1:
					LogUtils.e("*******");
					IntentUtils.startActivity(CamSetting.this, FeedBack.class);
					break;
				case 2:
					checkUpdate();
					break;
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			dialog = new Dialog(this, R.style.MyDialog_Fullscreen);
			dialog.setContentView(exit());
			break;
		}
		return dialog;
	}

	private View exit() {
		View productView = LayoutInflater.from(this).inflate(
				R.layout.dialog_exit, null);
		final CheckBox cb_delete_file = (CheckBox) productView
				.findViewById(R.id.cb_delete_file);
		Button btn_cancel = (Button) productView.findViewById(R.id.btn_canter);
		Button btn_ok = (Button) productView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is deleted before logout is sent, and only when the box is ticked;
				// removeDialog makes the next showDialog rebuild the view, so the box starts
				// unchecked again.
				if (cb_delete_file.isChecked()) {
					BaseApplication.getInstance().deleteCache();
				}
				logout();
				removeDialog(DIALOG_EXIT);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_EXIT);
			}
		});
		return productView;
	}

	/**
	 * Returns the installed versionName; if the package lookup throws, it falls back to a fixed
	 * default string.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();

			PackageInfo info = packageManager.getPackageInfo(getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "v1.0.0";
		}
		return version;
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Sends the installed versionCode as a string (0 if the lookup throws), along with the
		// device model, OS release, package name and the language resource; the reply is handled
		// in the httpTag[0] branch of getHttpResultForTag.
		HashMap<String, Object> params = new HashMap<String, Object>();
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).versionCode;
		} catch (Exception e1) {
			e1.getMessage();
		}
		params.put("version", version + "");
		params.put("device_type", "2");
		params.put("device_code", Build.MODEL);
		params.put("system_code", Build.VERSION.RELEASE);
		params.put("package_name", getPackageName());
		params.put("language", getString(R.string.language));
		httpResquest(
				httpTag[0],
				"https://api.camera-service.example/public/check_version",
				params);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// Sends uid and token under httpTag[1]; the session is cleared in the result handler, not
		// here.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("token", BaseApplication.getInstance().getToken());
		httpResquest(httpTag[1],
				"https://api.camera-service.example/v1/user/logout",
				heads);
	}

	/**
	 * 请求回来后的result的处理方法，
	 */
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		super.getHttpResultForTag(tag, result);
		// For the update tag, _status._code 200 means data.download holds a package URL, which is
		// offered in a confirm dialog; any other code shows the setting_updata_item_1 toast.
		if (httpTag[0].equals(tag)) {
			int code = Integer.parseInt(((HashMap<String, Object>) result
					.get("_status")).get("_code").toString());
			if (code == 200) {
				final String url = String.valueOf(((HashMap<String, Object>) result
						.get("data")).get("download"));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.setting_updata_item_2));
				builder.setMessage(getString(R.string.setting_updata_item_3));
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears any earlier cancel before a new download starts.
								interceptFlag = false;
								downLoadApk(url);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				GToast.show(this, R.string.setting_updata_item_1);
			}
		}
		else if (httpTag[1].equals(tag)) {
			int code = Integer.parseInt(((HashMap<String, Object>) result
					.get("_status")).get("_code").toString());
			if (code == 200) {
				LogUtils.e("登出成功");
			}
			// Session cleanup, app exit and the return to login run whatever code the logout
			// returns; code 200 only adds a log line.
			BaseApplication.getInstance().clean(this);
			BaseApplication.getInstance().exit();
			IntentUtils.startActivity(this, UserLoginActivity.class);
			this.finish();
		}
	}

	/**
	 * @param url
	 *            下载apk更新包
	 */
	private void downLoadApk(final String url) {
		// Outside touches cannot close the dialog, so only a cancel such as the back key sets
		// interceptFlag.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				interceptFlag = true;
			}
		});
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getString(R.string.setting_updata_item_4));
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					// Pauses two seconds after the download before checking; file is null when
					// storage is unmounted or the download was cancelled.
					sleep(2000);
					if (file != null) {
						// A file whose package name or signatures differ from the installed app is
						// deleted instead of installed.
						if (isSignedAsThisApp(file))
							IntentUtils.installApk(CamSetting.this, file);
						else
							file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success, rejection or any exception, so the dialog always closes.
				pd.dismiss(); // 结束掉进度条对话框
			}
		}.start();
	}

	/**
	 * Returns true only if the archive parses, carries signatures, names this package and its
	 * signature array equals the installed one element by element; any exception yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 从服务器中下载文件
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// The file name is the URL text after the last slash, e.g. ".../files/app.apk" gives
		// "app.apk"; it is written at the root of external storage, replacing any file of that
		// name.
		String name = path.substring(path.lastIndexOf("/") + 1);
		// 如果相等的话表示sd卡存在 //获取sd卡路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// The progress maximum is the Content-Length in bytes, and progress is the running
			// byte total, updated after each read of up to 4096 bytes.
			pd.setMax(conn.getContentLength());
			// 获取到文件的大小
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					name);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024 * 4];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				// Checked before each write, so a cancel takes effect within one buffer and the
				// method returns null after closing the streams.
				if (interceptFlag) {
					fos.close();
					bis.close();
					is.close();
					return null;
				}
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}
		// Returns null without any request when external storage is not mounted.
		return null;
	}
}
