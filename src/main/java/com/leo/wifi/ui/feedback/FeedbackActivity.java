package com.leo.wifi.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.leo.wifi.R;
import com.leo.wifi.dao.Feedback;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.protocol.data.FeedbackResult;
import com.leo.wifi.network.protocol.task.FeedbackTask;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Feedback form: a category, the text and an optional e-mail. Sending stores the feedback in the
 * Feedback table and posts it with FeedbackTask; the screen closes when the server has it.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private EditText emailEdit;
    private Spinner categorySpinner;
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        emailEdit = (EditText) findViewById(R.id.feedback_email);
        categorySpinner = (Spinner) findViewById(R.id.feedback_category);
        sendButton = findViewById(R.id.feedback_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLongToastRes(R.string.feedback_empty);
            return;
        }
        Feedback feedback = new Feedback();
        feedback.setContent(content);
        feedback.setEmail(emailEdit.getText().toString().trim());
        feedback.setCategory(String.valueOf(categorySpinner.getSelectedItem()));
        feedback.setSubmit_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        DatabaseManager.getInstance().getFeedbackDao().insert(feedback);

        sendButton.setEnabled(false);
        new FeedbackTask(new HttpCallback<FeedbackResult>() {
            @Override
            public void onSuccess(FeedbackResult result) {
                ToastUtils.showLongToastRes(R.string.feedback_sent);
                finish();
            }

            @Override
            public void onError(ErrorType errorType) {
                ToastUtils.showLongToastRes(R.string.toast_network_error);
                sendButton.setEnabled(true);
            }
        }, feedback).execute();
    }
}
