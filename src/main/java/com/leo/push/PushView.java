/*
 * WebView for rich push content. It draws an optional close icon in its top-right corner and turns
 * touches into listener callbacks: a tap that starts and ends on the icon is a cancel, and any
 * other release inside the view is a push click. PushViewClient blocks link navigation, and
 * PushChromeClient reports load completion by setting isPageLoaded.
 */
package com.leo.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 富媒体控件
 * 
 */
public class PushView extends WebView {

	public PushView(Context context) {
		this(context, null);
	}

	public PushView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PushView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		WebSettings ws = this.getSettings();
		// JavaScript and plugins are off, while DOM storage, the database and the app cache stay
		// on.
		ws.setJavaScriptEnabled(false);
		ws.setPluginsEnabled(false);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		ws.setLoadWithOverviewMode(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setBlockNetworkImage(false);
		ws.setAppCacheEnabled(true);
		super.setWebViewClient(new PushViewClient(this));
		super.setWebChromeClient(new PushChromeClient(this));
		mIconRect = new Rect();
		mPaint = new Paint();
		// The close icon is read from a classpath resource beside this class; a null result just
		// means onDraw draws no icon.
		mCancelIcon = BitmapFactory.decodeStream(PushView.class
				.getResourceAsStream("close_btn.png"));
	}

	public boolean isPageLoaded() {
		return this.isPageLoaded;
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// Reset so isPageLoaded stays false until PushChromeClient reports 100 percent again.
		this.isPageLoaded = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The icon needs a size from setCancelButtonSize; at the default 0×0 nothing is drawn. For
		// example, view width 480 with a 48×48 icon gives the rect (432,0)-(480,48). onTouchEvent
		// hit-tests against this rect.
		if (mCancelable && mCancelIcon != null && mIconWidth > 0
				&& mIconHeight > 0) {
			int width = getWidth();
			mIconRect.left = width - mIconWidth;
			mIconRect.top = 0;
			mIconRect.right = width;
			mIconRect.bottom = mIconHeight;
			canvas.drawBitmap(mCancelIcon, null, mIconRect, mPaint);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				int upX = (int) event.getX();
				int upY = (int) event.getY();
				// Both the down and up points must fall inside the icon rect, so a drag that ends
				// on the icon is not a cancel.
				if (mCancelable && mIconRect.contains(upX, upY)
						&& mIconRect.contains(mDownX, mDownY)) {
					mListener.onCancelClick(this);
				} else if (upX > 0 && upX < getWidth() && upY > 0
						&& upY < getHeight()) {
					mListener.onPushClick(this);
				}
			}
		default: 
			break;
		}
		// super is never called and every event is consumed, so the WebView's own scrolling and
		// link handling never see touches.
		return true;
	}
	
	


	public void setCancelButtonSize(int width, int height) {
		mIconWidth = width;
		mIconHeight = height;
		invalidate();
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		invalidate();
	}

	public void setOnPushClickListener(OnPushClickListener listener) {
		this.mListener = listener;
		
	}

	//////////////////////////////////////////////////////////////////////////////
	// privates
	//////////////////////////////////////////////////////////////////////////////
	private int mIconWidth;
	private int mIconHeight;
	private Rect mIconRect;
	private Paint mPaint;
	private Bitmap mCancelIcon;
	private boolean mCancelable = true;
	private int mDownX;
	private int mDownY;
	/**
	 * Package-private so PushChromeClient can reach the listener and the loaded flag.
	 */
	OnPushClickListener mListener;
	boolean isPageLoaded = false;
}
