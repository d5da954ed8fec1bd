/*
 * Shows a local photo in a zoomable SubsamplingScaleImageView and returns a path to the caller;
 * the photo's path arrives in the PHOTO_LOCAL_PATH extra. When LocalBitmap.readPictureDegree gives
 * a value above 0, a background thread decodes, rotates and saves a copy as a new PNG file. The UI
 * thread then shows the copy and replaces mPath with its path. The right title button returns the
 * current mPath under PHOTO_LOCAL_PATH with RESULT_OK; the left one closes the page without
 * setting a result.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.storage.LocalBitmap;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

public class PreviewActivity extends GStoneBaseActivity {
    /**
     * Extra key used both for the incoming path and for the path returned in the result intent.
     */
    public static final String PHOTO_LOCAL_PATH = "photo_local_path";
    /**
     * Request code callers can pass when they start this page for a result.
     */
    public static final int GOTO_PREVIEW_ACITIVITY_REQUEST_CODE = 0x01f5;
    private String TAG = PreviewActivity.class.getSimpleName();
    private PreviewActivity mActivity = this;
    private RelativeLayout mTitleRl;
    private TextView mTitleLeftTv;
    private TextView mTitleRightTv;
    private SubsamplingScaleImageView mPreviewCameraIv;
    /**
     * Path returned on completion: the incoming path until a rotated copy is saved, then the
     * copy's path.
     */
    private String mPath;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(mActivity, R.layout.activity_preview, null);
    }

    @Override
    protected void initView() {
        // The layout supplies its own title row, found just below, so the action bar is hidden.
        getActionBar().hide();
        mTitleRl = (RelativeLayout) findViewById(R.id.activity_preview_title_rl);
        // ARGB colour 0xCC333333 is dark grey with alpha 0xCC out of 0xFF, so the title row is
        // partly see-through over the photo.
        mTitleRl.setBackgroundColor(0xCC333333);
        mTitleLeftTv = (TextView) findViewById(R.id.activity_preview_title_left_tv);
        mTitleRightTv = (TextView) findViewById(R.id.activity_preview_title_right_tv);
        mPreviewCameraIv = (SubsamplingScaleImageView) findViewById(R.id.id_preview_camera_iv);
        //得到传过来的图片，判断，然后显示
        final String cameraUrl = getIntent().getStringExtra(PHOTO_LOCAL_PATH);
        if (cameraUrl == null || TextUtils.isEmpty(cameraUrl)) {
            ToastUtils.makeText(this, "图片路径错误", Toast.LENGTH_SHORT);
        } else {
            mPath = cameraUrl;
            final int ori = LocalBitmap.readPictureDegree(cameraUrl);
            // A value of 0 needs no rotation, so the file is shown directly.
            if (ori > 0) {
                LogUtil.i(TAG, "ori:" + ori);
                new Thread() {
                    @Override
                    public void run() {
                        // Decoding, rotating and writing run off the main thread; only the final
                        // view update is posted back through runOnUiThread.
                        Bitmap bmp = BitmapFactory.decodeFile(cameraUrl);
                        Bitmap rotateBitmap = LocalBitmap.rotateBitmap(mActivity, bmp, ori);
                        // The current time in milliseconds gives each saved copy its own file
                        // name, so repeated previews write separate files.
                        final String absolutePath = ExternalFileStorage.getDocFile(mActivity, System.currentTimeMillis() + "_zoom.png").getAbsolutePath();
                        // If saving fails, nothing is shown and mPath keeps the original path.
                        if (LocalBitmap.saveBmpToPath(rotateBitmap, absolutePath)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPreviewCameraIv.setImage(ImageSource.uri(absolutePath));
                                    mPath = absolutePath;
                                }
                            });
                        }
                    }
                }.start();
            } else {
                mPreviewCameraIv.setImage(ImageSource.uri(cameraUrl));
            }
        }
        setListener();
    }

    private void setListener() {
        mTitleLeftTv.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_preview_title_left_tv:
                finish();
                break;
            case R.id.activity_preview_title_right_tv:
                //点击完成按钮后，将新生成的图片的路径传递过去，并且结束activity。
                Intent intent = new Intent();
                // If no path was ever set, the result carries no extra and the caller receives
                // RESULT_OK with an empty intent.
                if (!TextUtils.isEmpty(mPath)) {
                    intent.putExtra(PHOTO_LOCAL_PATH, mPath);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();//调用这个的才会CallBack
                break;
        }
    }
}
