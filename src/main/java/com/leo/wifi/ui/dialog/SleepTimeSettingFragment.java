/*
 * Two-step dialog fragment for choosing a sleep period, using the same hour and minute pickers
 * first for the start time and then for the end time. The bottom action view drives the flow. The
 * first tap stores the start time and switches the title and label to the end step. The second tap
 * stores the end time, passes both to an OnTimeSetListener and dismisses. TimePickerHelper
 * supplies the pickers and the "hour:minute" strings, and dismissing resets the view to the start
 * step.
 */
package com.leo.wifi.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;

public class SleepTimeSettingFragment extends BaseDialogFragment implements View.OnClickListener{

    private TextView titleView;
    private TextView actionView;

    /**
     * False while the start time is being chosen, true while the end time is being chosen.
     */
    private boolean selectingEnd;
    private TimePickerHelper timePicker;

    private String startTime;
    private String endTime;

    /**
     * Implemented by the target fragment, or by the host activity when no target is set, to
     * receive both time strings.
     */
    public interface OnTimeSetListener {
        void onTimeSet(String startTime, String endTime);
    }

    public static SleepTimeSettingFragment newInstance() {
        SleepTimeSettingFragment timeSettingFragment = new SleepTimeSettingFragment();
        Bundle arg = new Bundle();
        arg.putInt("resId", R.layout.dialog_wifi_set_time);
        timeSettingFragment.setArguments(arg);
        return timeSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,  R.style.dialog_fragment_style);
        // Created here, before initViews, because initViews calls initPickers on it.
        timePicker = new TimePickerHelper();
        selectingEnd = false;
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.wifi_sleep_time_setting_title);
        actionView = (TextView) view.findViewById(R.id.wifi_sleep_time_setting_bottom);
        actionView.setOnClickListener(this);

        timePicker.initPickers(view);
        // This also clears selectingEnd, so a newly built view always opens at the start step.
        showStartState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_sleep_time_setting_bottom: {
                if (selectingEnd) {
                    // The pickers are not reset between steps, so the end step starts from
                    // whatever the start step left selected.
                    endTime = timePicker.getTime();
                    notifyTimeSet(startTime, endTime);
                } else {
                    startTime = timePicker.getTime();
                    showEndState();
                    selectingEnd = true;
                }
            }
            break;
        }

    }

    private void notifyTimeSet(String startTime, String endTime) {
        // A target fragment takes priority. If one is set but does not implement the listener, the
        // activity is not tried and no callback runs.
        if (getTargetFragment() == null) {
            if (getActivity() instanceof OnTimeSetListener) {
                ((OnTimeSetListener) getActivity()).onTimeSet(startTime, endTime);
            }
        } else if (getTargetFragment() instanceof OnTimeSetListener) {
            ((OnTimeSetListener)getTargetFragment()).onTimeSet(startTime, endTime);
        }
        // Runs whether or not any listener received the times.
        dismissDialog();
    }

    private void showEndState() {
        String title = getResources().getString(R.string.dlg_wifi_set_time_end);
        titleView.setText(title);
        String action = getResources().getString(R.string.dlg_wifi_set_time_finish);
        actionView.setText(action);
    }

    private void dismissDialog() {
        // dismiss dialog
        Dialog dialog = getDialog();
        // The step is reset before dismissing so the fragment reopens at the start step. If no
        // dialog is showing, nothing changes and selectingEnd keeps its value.
        if (dialog != null && dialog.isShowing()) {
            showStartState();
            dialog.dismiss();
        }
    }

    private void showStartState() {
        String title = getResources().getString(R.string.dlg_wifi_set_time_start);
        titleView.setText(title);
        String action = getResources().getString(R.string.dlg_wifi_set_time_next);
        actionView.setText(action);

        selectingEnd = false;
    }
}
