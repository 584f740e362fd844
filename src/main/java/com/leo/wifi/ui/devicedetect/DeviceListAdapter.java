/*
 * Shows DeviceInfo entries in a list and lets the user mark each as familiar or unfamiliar or open
 * its detail screen. getView inflates or reuses a row, stores the row position in its ViewHolder
 * and fills it in bindViewHolder. The two buttons call DeviceDetectManager.changeDeviceState and
 * rebind the row, and a row click starts DeviceDetailActivity with the device MAC. The first row
 * is a separate, disabled view type with no click listener.
 */
package com.leo.wifi.ui.devicedetect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.discovery.DeviceType;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.Utility;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;

    private List<DeviceInfo> devices;

    /**
     * The three text colours are read once here rather than in each bind.
     */
    private int familiarColor;
    private int normalColor;
    private int unfamiliarColor;

    private Context context;

    public DeviceListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        this.familiarColor = this.context.getResources().getColor(R.color.device_familiar_text);
        this.normalColor = this.context.getResources().getColor(R.color.device_state_normal);

        this.unfamiliarColor = this.context.getResources().getColor(R.color.device_unfamiliar_text);
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }


    @Override
    public int getCount() {
        return this.devices != null ? this.devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 has type 0; all later rows share type 1.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the ListView from recycling the first row's view, which has no click
        // listener, as a clickable row, and the other way round.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The first row cannot be selected; the others use the default.
        return getItemViewType(position) == 0 ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // The click listener and minimum height are set only when a view is inflated; this
            // holds because reused views always come from the same type.
            view = inflater.inflate(R.layout.device_detect_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.device_icon);
            holder.nameView = (TextView) view.findViewById(R.id.device_name);
            holder.ipView = (TextView) view.findViewById(R.id.device_ip);
            holder.familiarButton = (TextView) view.findViewById(R.id.btn_familiar);
            holder.unfamiliarButton = (TextView) view.findViewById(R.id.btn_unfamiliar);
            holder.topDivider = view.findViewById(R.id.top_divider);
            holder.bottomDivider = view.findViewById(R.id.bottom_divider);
            view.setTag(holder);

            if (getItemViewType(position) == 0) {
                view.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.device_self_item_height));
            } else {
                view.setOnClickListener(this);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position is refreshed on every bind, so click handlers on a recycled view resolve
        // the row it shows now.
        holder.position = position;
        bindViewHolder(holder);
        return view;
    }

    private void bindViewHolder(ViewHolder holder) {
        DeviceInfo device = this.devices.get(holder.position);
        holder.icon.setImageResource(device.iconRes);
        holder.ipView.setText(device.ip);

        StringBuffer nameBuffer = new StringBuffer();
        // The SELF entry has no Device record, so this branch reads only the DeviceInfo fields.
        if (device.type == DeviceType.SELF) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.familiarButton.setVisibility(View.GONE);
            holder.unfamiliarButton.setVisibility(View.GONE);
            nameBuffer.append(device.displayName);
        } else {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
            holder.familiarButton.setVisibility(View.VISIBLE);
            holder.unfamiliarButton.setVisibility(View.VISIBLE);
            // state 1 = familiar, 2 = unfamiliar
            if (device.device.getState().intValue() == 1) {
                holder.familiarButton.setTextColor(familiarColor);
                holder.unfamiliarButton.setTextColor(normalColor);
                holder.familiarButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_familiar, 0, 0);
                holder.unfamiliarButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_normal, 0, 0);
            } else if (device.device.getState().intValue() == 2) {
                holder.familiarButton.setTextColor(normalColor);
                holder.unfamiliarButton.setTextColor(unfamiliarColor);
                holder.familiarButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_normal, 0, 0);
                holder.unfamiliarButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_unfamiliar, 0, 0);
            }

            // The holder is stored on both buttons so changeState can find the row's position from
            // the clicked view.
            holder.familiarButton.setTag(holder);
            holder.familiarButton.setOnClickListener(this);
            holder.unfamiliarButton.setTag(holder);
            holder.unfamiliarButton.setOnClickListener(this);

            // A user description takes the place of the display name when set.
            if (TextUtils.isEmpty(device.device.getDesc())) {
                nameBuffer.append(device.displayName);
            } else {
                nameBuffer.append(device.device.getDesc());
            }
        }
        // The vendor is appended in brackets, e.g. display name "Living room" and vendor "V" give
        // "Living room (V)".
        if (!TextUtils.isEmpty(device.vendor)) {
            nameBuffer.append(" (");
            nameBuffer.append(device.vendor);
            nameBuffer.append(")");
        }

        holder.nameView.setText(nameBuffer.toString());
    }

    public class ViewHolder {
        int position;
        ImageView icon;
        TextView nameView;
        TextView ipView;
        TextView familiarButton;
        TextView unfamiliarButton;
        View topDivider;
        View bottomDivider;
    }

    @Override
    public void onClick(View view) {
        DebugLog.beginTrace();

        // Buttons are told apart by id; row clicks reach the device_item case, since the row
        // view's tag also holds the holder.
        switch (view.getId()) {
            case R.id.btn_familiar:
                changeState(view, 1);
                UbcEventReporter.onEventVideoClick();
                break;

            case R.id.btn_unfamiliar:
                changeState(view, 2);
                break;

            case R.id.device_item:
                openDetail(view);
                break;
        }

        DebugLog.endTrace();
    }


    private void openDetail(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Position is checked against the current list, since it may have shrunk after the row was
        // bound.
        if (devices != null && holder != null && holder.position < devices.size()) {
            Intent intent = new Intent(context, DeviceDetailActivity.class);
            intent.putExtra("extra_mac", devices.get(holder.position).device.getMac());
            Utility.startActivitySafely(context, intent);

            UbcEventReporter.onEventVideoDone();
        }
    }

    /**
     * changeDeviceState updates the Device inside the manager's DeviceInfo. The rebind shows the
     * new state at once only when this list holds those same objects, as lists from getDevices do.
     */
    private void changeState(View view, int state) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (devices != null && holder != null && holder.position < devices.size()) {
            String mac = devices.get(holder.position).device.getMac();
            DeviceDetectManager.getInstance(context).changeDeviceState(mac, state);
            bindViewHolder(holder);
        }
    }
}
