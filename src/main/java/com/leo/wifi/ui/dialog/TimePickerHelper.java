/*
 * Fills an hour picker with "00" to "23" and a minute picker with "00" to "59" inside a given
 * view. It records the last value each picker reports through its select listener, and getTime
 * joins the two as "hour:minute". initPickers must run before getTime, on a view that holds both
 * picker ids.
 */
package com.leo.wifi.ui.dialog;

import android.view.View;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimePickerHelper {
    private String hour;
    private String minute;


    private PickerView hourPicker;
    private PickerView minutePicker;

    public void initPickers(View view) {
        hourPicker = (PickerView) view.findViewById(R.id.hour_picker);
        minutePicker = (PickerView) view.findViewById(R.id.minute_picker);
        // Only the hour picker is checked here, and a missing one fails at once rather than later.
        if (hourPicker == null) {
            throw new IllegalStateException(" must include dialog_base_timepicker layout resource before use");
        }
        setupPickers();
    }

    private void setupPickers() {
        List<String> hourData = new ArrayList<>();
        List<String> minuteData = new ArrayList<>();
        for (int index = 0; index < 24; index ++) {
            // Values below 10 get a leading zero, e.g. 7 becomes "07" while 15 stays "15".
            hourData.add((index < 10 ? "0" + index : index + ""));
        }
        for (int index = 0; index < 60; index ++) {
            minuteData.add((index < 10 ? "0" + index : index + ""));
        }

        hourPicker.setData(hourData);
        hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });

        minutePicker.setData(minuteData);
        minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });
        // 默认中间
        hour = hourData.size() / 2 + "";
        minute = minuteData.size() / 2 + "";
    }

    public String getTime() {
        return hour + ":"+ minute;
    }
}
