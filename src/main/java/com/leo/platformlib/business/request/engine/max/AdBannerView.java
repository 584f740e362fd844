/*
 * Shows a downloaded banner image with a close button inside a RelativeLayout host. The sized
 * constructor converts the dp size to pixels and inflates the layout. Each attach to a window
 * starts a background GET of the image URL, and the decoded bitmap goes to imageHandler. The
 * handler sets the image, shows the close button and resizes both the host and the image to the
 * stored size. Tapping close or calling beClicked empties the host.
 */
package com.leo.platformlib.business.request.engine.max;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leo.platformlib.R;
import com.leo.platformlib.http.HttpClient2;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.DensityUtils;
import com.leo.platformlib.tools.ThreadHelper;

public class AdBannerView extends RelativeLayout {

    /**
     * Pixel sizes from the dp arguments. They stay 0 unless both arguments are positive, and the
     * later resize then sets the host and image to width and height 0.
     */
    private int mWidth;
    private int mHeight;

    private ImageView mBannerImage;
    private ImageView mClose;

    private static final int IMAGE_COMPLETED = 0x00;

    private String mImageUrl;
    /**
     * Becomes true only after a bitmap reaches mBannerImage; read by isloaded.
     */
    private boolean isLoaded = false;

    /**
     * These constructors leave mImageUrl null, so no image is ever requested. They also skip
     * inflation, leaving mBannerImage and mClose null.
     */
    public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBannerView(Context context) {
        super(context);
    }

    public AdBannerView(Context context, String imageUrl, int width, int height) {
        super(context);
        if (width > 0 && height > 0) {
            mWidth = DensityUtils.dpToPx(context, width);
            mHeight = DensityUtils.dpToPx(context, height);
        }
        mImageUrl = imageUrl;

        LayoutInflater.from(context).inflate(R.layout.leo_max_banner_layout, this);
        mBannerImage = (ImageView) findViewById(R.id.banner_view);
        mClose = (ImageView) findViewById(R.id.close);

        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAdBanner();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no URL there is no request, so the banner stays empty and isloaded stays false.
        if (mImageUrl == null || mImageUrl.equals("")) {
            return;
        }
        // Each attach starts a new download off the main thread. The bitmap is posted to
        // imageHandler because views may only be changed on the thread that owns them.
        ThreadHelper.executeInBackground(new Runnable() {

            @Override
            public void run() {
                HttpClient2.request("GET", mImageUrl, 0, null, null, new HttpClient2.ResponseCallback() {

                    @Override
                    public void onSuccess(byte[] data) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        imageHandler.obtainMessage(IMAGE_COMPLETED, bitmap).sendToTarget();

                    }

                    @Override
                    public void onFailure(String reason) {
                        Debug.d("AD_LOG_PL", "banner ad's request" + reason);
                    }
                });

            }
        });

    }

    /**
     * Created while the view is constructed; with no Looper argument, it delivers messages on the
     * constructing thread's Looper.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case IMAGE_COMPLETED:
                    Bitmap image = (Bitmap) msg.obj;
                    if (mBannerImage != null) {
                        mBannerImage.setImageBitmap(image);
                        isLoaded = true;
                    }
                    if (mClose != null) {
                        mClose.setVisibility(View.VISIBLE);
                    }
                    // The parent must be a RelativeLayout with RelativeLayout params, or these
                    // casts throw. A banner detached before the image arrives skips the resize.
                    RelativeLayout parent = (RelativeLayout) getParent();
                    if (parent == null) {
                        break;
                    }
                    RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                    parentLayoutParams.height = mHeight;
                    parentLayoutParams.width = mWidth;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBannerImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                    layoutParams.height = mHeight;
                    layoutParams.width = mWidth;
                    mBannerImage.setLayoutParams(layoutParams);

                default:
                    break;
            }
        }

    };

    public boolean isloaded() {
        return isLoaded;
    }

    /**
     * An outside click closes the banner the same way the close button does.
     */
    public void beClicked() {
        removeAdBanner();
    }

    /**
     * Clears the host's click listener and removes all of its children, not just this banner. The
     * view must still have a ViewGroup parent, because getParent is cast without a check.
     */
    private void removeAdBanner() {
        ((ViewGroup) getParent()).setOnClickListener(null);
        ((ViewGroup) getParent()).removeAllViews();
    }

}
