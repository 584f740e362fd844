/*
 * Lets the user crop an image into a square and returns where the result was saved. onCreate loads
 * the image named by the key_crop_image_uri extra, rotates it by key_crop_image_degree and hands
 * it to CropImageView. A confirm click takes the crop from the view, writes it as a file under the
 * crop directory, and puts its path and name in the result Intent. Every click on the title bar,
 * cancel or confirm ends the activity, and onDestroy recycles the cropped bitmap.
 */
package com.leo.wifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.widget.CropImageView;
import com.leo.wifi.utils.ImageUtils;
import com.leo.wifi.utils.StorageUtils;
import com.leo.wifi.utils.UserProfile;

import java.io.File;

/**
 * 又一个不需要继承BaseActivity的Activity
 *
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private CropImageView cropImageView;

    private int cropWidth, cropHeight;

    private Bitmap croppedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);
        initViews();
        loadSourceImage();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // 裁剪图的宽和高都等于控件的宽度,即是一个正方形
        cropWidth = cropHeight = getResources().getInteger(R.integer.crop_image_width);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        
        findViewById(R.id.titlebar).setOnClickListener(this);
        findViewById(R.id.crop_image_cancel).setOnClickListener(this);// 取消裁剪
        findViewById(R.id.cropper_image_confirm).setOnClickListener(this);// 确认裁剪
    }

    private void loadSourceImage() {
        Intent intent = getIntent();
        // 待裁剪图的路径
        Uri uri = Uri.parse(intent.getStringExtra("key_crop_image_uri"));
        // 待裁剪图片的旋转角度
        int degree = intent.getIntExtra("key_crop_image_degree",
                0);

        if (uri == null) {
            return;
        }
        try {
            // 加载待裁剪图片
            Bitmap sbmp = ImageUtils.loadBitmap(uri, 1000);
            // A null bitmap leaves the view empty with the screen still open; only an exception
            // cancels and closes it.
            if (sbmp != null) {
                sbmp = ImageUtils.rotateBitmap(degree, sbmp);
                cropImageView
                        .setDrawable(new BitmapDrawable(sbmp), cropWidth, cropHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The title bar and the cancel button share one case and both finish with RESULT_CANCELED.
        switch (view.getId()) {
        // 取消裁剪，不做处理直接退出
        case R.id.titlebar:
        case R.id.crop_image_cancel:
            finishWithResult(false);
            break;

        // 裁剪结果
        case R.id.cropper_image_confirm:
            // 得到裁剪结果bitmap
            if (cropImageView != null) {
                croppedBitmap = cropImageView.getCropImage();
                if (croppedBitmap != null) {
                    finishWithResult(true);
                }
            }
            break;
        }
        // This runs after every handled click, so a confirm with no crop result also closes the
        // screen; no result was set, so Android reports its default canceled result.
        finish();
    }

    /**
     * 将裁剪结果的存储路径返回结果
     * @param result 是否有返回裁剪头像
     */
    private void finishWithResult(boolean result) {

        // Any failure while saving or building the result is caught and reported as
        // RESULT_CANCELED, so the caller gets a path only when saveBitmap returned normally.
        if (result) {
            try {
                String targetDir = StorageUtils.getCropDir();

                String cropImgName = buildOutputFileName();

                // Directory and name are joined with the platform separator; the same name is also
                // returned on its own in cropped_image_name.
                String cropImgPath = targetDir + File.separator + cropImgName;
                DebugLog.log("CropperImageActivity", "cropped image path:" + cropImgPath);
                ImageUtils.saveBitmap(croppedBitmap, cropImgPath, targetDir);
                
                Intent intent = new Intent();
                // 设置裁剪图片的存储路径
                intent.putExtra("cropped_image_path", cropImgPath);
                // 设置裁剪图片的名称
                intent.putExtra("cropped_image_name", cropImgName);
                
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        
    }
    
    private String buildOutputFileName() {
        StringBuilder sb = new StringBuilder();
        // The name is the getEnUa value, then the current time in milliseconds, then -thumb.jpg;
        // prefix ab at 12345 ms gives ab12345-thumb.jpg.
        sb.append(UserProfile.getInstance().getEnUa());
        sb.append(System.currentTimeMillis());
        sb.append("-thumb.jpg");
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a bitmap that exists and is still live is recycled, and the field is then cleared
        // so nothing touches it after destruction.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            System.gc();
        }
        croppedBitmap = null;
    }

}
