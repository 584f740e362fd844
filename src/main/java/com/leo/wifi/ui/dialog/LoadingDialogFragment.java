/*
 * Dialog fragment that shows an animated GIF spinner above an optional message. newInstance stores
 * the layout id under "resId" and the text under "content" in the arguments, and onCreate picks a
 * titleless style. initViews then receives the inflated layout, sets the GIF as the progress
 * view's background, reads the message back from the arguments and aligns it by its line count.
 */
package com.leo.wifi.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.CommonUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 样式：加载图标 + 有内容 的对话框
 *
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private String content;
    private GifDrawable gifDrawable;
    private ImageView progressView;
    private TextView contentView2;

    public static LoadingDialogFragment newInstance(String content) {
        LoadingDialogFragment loadingFragment = new LoadingDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("resId", R.layout.dialog_simple_loading);
        arg.putString("content", content);
        loadingFragment.setArguments(arg);
        return loadingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_style );

    }

    @Override
    protected void initViews(View view) {
        progressView = (ImageView) view.findViewById(R.id.dlg_pro);
        try {
            gifDrawable = new GifDrawable(getResources(), R.mipmap.loading_gif);
        } catch (IOException e) {
            e.printStackTrace();
        }

        progressView.setBackground(gifDrawable);
        gifDrawable.a(65535);
        // The text is read from the arguments, not from a field set at construction, so it is
        // still there if the framework recreates the fragment.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
        }
        contentView2 = (TextView) view.findViewById(R.id.dlg_content);
        // Null or empty content leaves the layout's own text in place.
        if (!CommonUtils.isNullOrEmpty(content)) {
            contentView2.setText(content);
            // The alignment is posted because line count is only known after layout. One line is
            // centred, and two or more are left-aligned.
            contentView2.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView2.getLineCount() > 1) {
                        contentView2.setGravity(Gravity.LEFT);
                    } else {
                        contentView2.setGravity(Gravity.CENTER);
                    }
                }
            });
        }
    }
}
