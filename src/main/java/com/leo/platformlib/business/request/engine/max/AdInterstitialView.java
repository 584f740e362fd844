/*
 * Shows a downloaded interstitial image in a non-cancelable AlertDialog whose content is this
 * view. Construction stores the URL, pixel size and close delay, then inflates the layout, builds
 * the dialog and starts a background GET. The decoded bitmap reaches imageHandler, which sets the
 * image, marks the view loaded, notifies ImageLoadListener and starts a countdown; only after it
 * ends does the close button work. show opens the dialog only once the image is in, while hide,
 * detach and adBeClicked dismiss it.
 */
package com.leo.platformlib.business.request.engine.max;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.platformlib.R;
import com.leo.platformlib.http.HttpClient2;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class AdInterstitialView extends RelativeLayout {

    /**
     * Used as raw layout sizes in pixels; unlike the banner, no dp conversion happens.
     */
    private int mWidth;
    private int mHeigth;

    private ImageView mInterstitialImage;

    private static final int IMAGE_COMPLETED = 0x00;

    private static final int TEXT_INTERVAL = 1;

    private String mImageUrl;

    private AlertDialog mDialog;

    private boolean isLoaded = false;
    private ImageView mClose;
    private boolean canClose = false;
    private ImageLoadListener mImageListener;
    /**
     * Seconds that must pass before the close button starts working.
     */
    private int mCloseInterval;
    private TextView mCloseIntervalText;

    /**
     * Constructors without a URL still build the dialog, but loadImage returns at once, so the
     * view never loads and show never opens the dialog.
     */
    public AdInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public AdInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

    }

    public AdInterstitialView(Context context) {
        super(context);

        initView(context);
    }

    public AdInterstitialView(Context context, String imageUrl, int width, int height, int time, ImageLoadListener listener) {
        super(context);

        mImageUrl = imageUrl;
        mImageListener = listener;
        mWidth = width;
        mHeigth = height;
        mCloseInterval = time;

        // Called last so the URL, size and interval fields are set before initView starts the
        // image load.
        initView(context);
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before initView
     * starts the load. Its no-argument form ties it to the constructing thread's Looper.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case IMAGE_COMPLETED:
                    Bitmap image = (Bitmap) msg.obj;
                    if (mInterstitialImage != null) {
                        mInterstitialImage.setImageBitmap(image);
                        isLoaded = true;
                        if (mImageListener != null) {
                            mImageListener.onImageReady();
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInterstitialImage.getLayoutParams();
                        layoutParams.width = mWidth;
                        layoutParams.height = mHeigth;

                        // Counts down mCloseInterval seconds in 1 s ticks. With 5, the timer runs
                        // 5000 ms, and the label shows whole seconds left, rounded down: 3400 ms
                        // remaining shows 3. The close button has no listener until onFinish, so
                        // the ad cannot be closed early; an interval of 0 or less finishes at
                        // once.
                        new CountDownTimer(mCloseInterval * 1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                mCloseIntervalText.setText(String.valueOf(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                mClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Only hides while the dialog is on screen.
                                        if (isShown()) {
                                            hide();
                                        }

                                    }
                                });
                                // The countdown label disappears once closing is allowed.
                                mCloseIntervalText.setVisibility(View.GONE);

                            }
                        }.start();
                    }
                default:
                    break;
            }
        }

    };

    /**
     * Any open dialog is dismissed first, then opened again only if the image has loaded; before
     * that, this call just closes the dialog or does nothing.
     */
    public void show() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isLoaded) {
            mDialog.show();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.leo_max_interstitial_layout, this);
        mInterstitialImage = (ImageView) findViewById(R.id.view_image);
        mClose = (ImageView) findViewById(R.id.close);
        mCloseIntervalText = (TextView) findViewById(R.id.close_interval);
        // Close starts inert; the countdown in imageHandler attaches its listener later.
        mClose.setOnClickListener(null);
        // The view becomes the dialog's content. setCancelable(false) stops the back key from
        // dismissing it, so it closes only through calls made in this class.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Light_Panel);
        builder.setView(this).setCancelable(false);
        mDialog = builder.create();

        ThreadHelper.executeInBackground(new Runnable() {

            @Override
            public void run() {
                loadImage();

            }
        });

    }

    /**
     * Runs on a background thread. A successful response is decoded and posted to imageHandler; a
     * failure is only logged, leaving isLoaded false.
     */
    private void loadImage() {
        if (mImageUrl == null || mImageUrl.equals("")) {
            return;
        }
        HttpClient2.request("GET", mImageUrl, 0, null, null, new HttpClient2.ResponseCallback() {

            @Override
            public void onSuccess(byte[] data) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageHandler.obtainMessage(IMAGE_COMPLETED, bitmap).sendToTarget();

            }

            @Override
            public void onFailure(String reason) {
                Debug.d("AD_LOG_PL", "AdInterstitial ad's image request" + reason);
            }
        });
    }

    /**
     * Leaving the window also closes the dialog.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hide();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Overrides View.isShown to mean the dialog is on screen, which the close handler and
     * adBeClicked rely on.
     */
    @Override
    public boolean isShown() {
        return mDialog.isShowing();
    }

    public boolean isloaded() {
        return isLoaded;
    }

    /**
     * A click on the ad closes the interstitial if it is showing.
     */
    public void adBeClicked() {
        if (isShown()) {
            hide();
        }
    }

    /**
     * Called on the handler's thread right after the bitmap is set and isLoaded becomes true, so
     * show can open the dialog from then on.
     */
    public interface ImageLoadListener {
        public void onImageReady();
    }
}
