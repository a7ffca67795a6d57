/*
 * Full-screen viewer for saved snapshots, with pinch zoom, swipe navigation and a share menu.
 * onCreate reads the file list, the start index and the first image path from the intent extras,
 * then shows that bitmap in an ImageViewTouch. Touches on the image reach both the view and a
 * GestureDetector, whose onFling moves mPosition through imageFiles with wraparound and decodes
 * the new file. The popup menu calls back into the btn_* methods, which delete, mail or hand to
 * the media scanner the photo at mPosition, so that index must stay valid after every list change.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnonor.MailPhoActivity;
import com.lidroid.xutils.exception.DbException;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.LogUtils;
import com.sz.jalnonor.R;
import com.tutk.P2PCam264.DELUX.Custom_popupWindow;
import com.zzh.custom.library.weight.ImageViewTouch;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PhotoViewerActivity
 * 图片查看器
 * <p>
 * 这是一个图片查看器，可以进行放大、缩小
 */
public class PhotoViewerActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener,
        Custom_popupWindow.On_PopupWindow_click_Listener {
    /**
     * 标题
     */
    TextView title_center;
    /**
     * 图片ImageView
     */
    private ImageViewTouch iv;
    /**
     * 文件名
     */
    private String mFileName;
    /**
     * 手势检测器
     */
    private GestureDetector mGestureDetector;
    /**
     * 最小移动距离
     */
    private static final int FLING_MIN_DISTANCE = 20;
    /**
     * 移动最小速度
     */
    private static final int FLING_MIN_VELOCITY = 0;
    /**
     * Index into imageFiles of the photo on screen; the fling and delete handlers keep it inside
     * 0..size-1 by wrapping.
     */
    private int mPosition;
    private List<FileData> imageFiles;
    private String imagesPath;
    /**
     * Most recently decoded bitmap; each navigation or delete replaces it with a freshly decoded
     * file.
     */
    private Bitmap bm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        title_center = (TextView) findViewById(R.id.tv_title_center);
        title_center.setText(getString(R.string.ctxViewSnapshot));
        //返回键
        findViewById(R.id.btn_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asks the runtime to collect garbage before a full-size bitmap is decoded; this is only a
        // hint.
        System.gc();

        // 读取传递的图片文件
        Bundle extras = getIntent().getExtras();
        // 获取文件名
        mFileName = extras.getString("filename");
        // 获取文件列表
        imageFiles = (List<FileData>) extras.getSerializable("files");
        // 获取当前图片文件位置
        mPosition = extras.getInt("pos");

        imagesPath = extras.getString("images_path");

        iv = (ImageViewTouch) findViewById(R.id.iv_photo_item);
        mGestureDetector = new GestureDetector(this, this);
        // Touches on the image go through onTouch, which feeds the gesture detector but still lets
        // ImageViewTouch handle zoom and pan.
        iv.setOnTouchListener(this);
        bar_right_imgBtn = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        bar_right_imgBtn.setOnClickListener(this);

        // The first image comes from the separate "images_path" extra, while later images come
        // from imageFiles paths; decodeFile returns null if the file cannot be decoded.
        bm = BitmapFactory.decodeFile(imagesPath);
        LogUtils.e("图片的路径：" + imagesPath);
        // Zoom is limited to between 1x (fit) and 8x.
        iv.setMaxScale(8.0f);
        iv.setMinScale(1.0f);
        iv.setImageBitmap(bm);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the image view's own zoom handling still
        // runs after the detector has seen it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception thrown while the detector handles a touch on the activity itself is
        // dropped, and the touch is always reported as handled.
        try {
            mGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A swipe to the left of more than 20 px with any nonzero horizontal speed (minimum is 0)
        // shows the next photo; at the last index it wraps, e.g. with 5 photos position 4 becomes
        // 0.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (mPosition == imageFiles.size() - 1) {
                mPosition = 0;
            } else {
                mPosition++;
            }

            mFileName = imageFiles.get(mPosition).getPath();

            bm = BitmapFactory.decodeFile(mFileName);
            iv.setImageBitmap(bm);
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // Swiping right mirrors this: position 0 wraps to the last index, e.g. 4 of 5 photos.
            if (mPosition == 0) {
                mPosition = imageFiles.size() - 1;
            } else {
                mPosition--;
            }
            mFileName = imageFiles.get(mPosition).getPath();

            bm = BitmapFactory.decodeFile(mFileName);
            iv.setImageBitmap(bm);
        }
        // Returning false means the fling is not reported as consumed, even after the image has
        // been changed.
        return false;
    }

    @Override
    protected void initView() {
    }

    private ImageButton bar_right_imgBtn;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_imgBtn:
                // 快照列表 分享按钮
                bar_right_imgBtn.setBackgroundResource(R.drawable.share_moreset_clicked);
                ViewGroup layout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.menu_popupwindow_share, null);
                // The activity passes itself as the click listener, so the popup's buttons call
                // the btn_* callbacks below.
                PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(this, layout, this);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        bar_right_imgBtn.setBackgroundResource(R.drawable.share_moreset);
                    }

                });
                popupWindow.showAsDropDown(v);
                break;

            case R.id.bar_btn:
                quit(true);
                break;
        }
    }

    /**
     * 回调 分享 dropbox (删除)
     *
     * @param popupWindow
     */
    @Override
    public void btn_onDropbox_click(PopupWindow popupWindow) {
        // The photo on screen is deleted (file, list entry and its row); the next one takes its
        // place, and deleting the last image jumps to the first one.
        if (imageFiles.size() > 0) {
            // The file is removed from disk before the database row and the list entry, and a
            // DbException is only logged, so the list entry is removed even if the row delete
            // fails.
            File file = new File(imageFiles.get(mPosition).getPath());
            file.delete();
            try {
                BaseApplication.getDbUtils().delete(imageFiles.get(mPosition));
            } catch (DbException e) {
                LogUtils.e("PhotoViewer", "delete row", e);
            }
            // Removing the entry shifts later items down one, so the same mPosition now points at
            // the photo that followed, e.g. deleting index 1 of 4 shows the former index 2.
            imageFiles.remove(mPosition);
            if (mPosition == imageFiles.size()) {
                mPosition = 0;
            }
        }
        if (imageFiles.size() > 0) {
            mFileName = imageFiles.get(mPosition).getPath();
            bm = BitmapFactory.decodeFile(mFileName);
            iv.setImageBitmap(bm);
        }
        // When the last remaining photo is deleted, a toast is shown and the viewer closes with
        // RESULT_OK.
        if (imageFiles.size() == 0) {
            Toast.makeText(this, "There is no photo!", Toast.LENGTH_SHORT).show();
            quit(true);
        }
    }

    /**
     * imageFiles is cleared first. If file.list() returns null (path is not a readable directory)
     * or an empty array, the list stays empty.
     */
    public final synchronized void setImagesPath(String imagesPath) {
        imageFiles.clear();
        String arrFileName[] = null;
        File file = new File(imagesPath);// 建立目前指定目录的文件对象

        arrFileName = file.list();
        if (arrFileName != null && arrFileName.length > 0) {
            Arrays.sort(arrFileName);

            for (String fileName : arrFileName) {
            }
            Collections.reverse(imageFiles);
        }
    }

    /**
     * 回调 分享 信息
     *
     * @param popupWindow
     */
    @Override
    public void btn_infomation_click(PopupWindow popupWindow) {
        // Opens MailPhoActivity with the current photo's path under the key "mFileName".
        Intent intent = new Intent(this, MailPhoActivity.class);
        Bundle bundle = new Bundle();
        // mPosition must be a valid index into imageFiles here.
        bundle.putString("mFileName", imageFiles.get(mPosition).getPath());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 回调 分享 log
     *
     * @param popupWindow
     */
    @Override
    public void btn_log_in_out_click(PopupWindow popupWindow) {

    }

    /**
     * 回调 保存图片到相册
     *
     * @param popupWindow
     */
    @Override
    public void btn_switch_codec_config_click(PopupWindow popupWindow) {
        // The file is not copied; it is only announced to the media scanner, and the success toast
        // is shown right after the broadcast is sent, without waiting for the scan.
        scanPhoto(this, imageFiles.get(mPosition).getPath());

        Toast.makeText(this, getText(R.string.txt_save_photo_suc), Toast.LENGTH_SHORT).show();

    }

    private void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    // 重载 按键按下效果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After quit() finishes the activity, the key is still passed on to super.onKeyDown.
            quit(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void quit(Boolean bln) {
        // Whatever argument is passed, the caller receives RESULT_OK, then the activity finishes.
        setResult(RESULT_OK);
        finish();
    }


}
