/*
 * Lists the access points WifiController reports as shielded and lets the user remove each one.
 * The adapter reads WifiController.getInstance().getShieldedAps() directly on every call instead
 * of keeping a copy, so each redraw shows that shared state. A delete tap unshields the row's
 * access point and posts message 1. The handler then refreshes the list and swaps in the empty
 * view once nothing remains.
 */
package com.leo.wifi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

/**
 * @Title: BlackListActivity.java
 * @Description: 黑名单界面
 */

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar            titleBar;       // 标题栏
    private View                emptyView; 		// 空列表布局
    private ListView            listView;
    private BlackListAdapter    adapter;
    /**
     * Created while the activity is constructed, so messages are handled on that thread. Only what
     * 1 is handled; any other message returns false and falls through to the Handler's own
     * handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            switch (msg.what) {
                case 1:
                    // adapter is set only when the list was non-empty at start, and delete buttons
                    // exist only in its rows, so it is non-null whenever this message arrives.
                    adapter.notifyDataSetChanged();
                    if (WifiController.getInstance().getShieldedAps().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    handled = true;
                    break;

                default:
                    break;
            }
            return handled;
        }
    });
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化UI部分
	 */
	private void initViews() {

		setContentView(R.layout.activity_black_list);

		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setLeftButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emptyView = findViewById(R.id.black_list_default);
		listView = (ListView) findViewById(R.id.black_list_view);
		// With no shielded entries the adapter is never created and the list stays hidden for this
		// instance, even if entries appear later.
		if (WifiController.getInstance().getShieldedAps().size() == 0){
		    emptyView.setVisibility(View.VISIBLE);
		    listView.setVisibility(View.GONE);
		}else{
		    adapter = new BlackListAdapter(getApplicationContext());
		    listView.setAdapter(adapter);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.black_list_delete_btn:
                UbcEventReporter.onEventBoostDone();
                // The holder is read from the button's parent, so the delete button must sit
                // directly in the row root inflated in getView, which carries the tag.
                View parentView = (View)v.getParent();
                ViewHolder holder = (ViewHolder)(parentView.getTag());
                ApConnection ap = WifiController.getInstance().getShieldedAps().get(holder.position);
                // Unshielding changes the shared list at once; the refresh through the handler
                // lets the adapter redraw with the new count.
                WifiController.getInstance().unshieldAp(ap);
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

	private class BlackListAdapter extends BaseAdapter {

	    private LayoutInflater inflater;

		public BlackListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is re-read on each call, so removals show up after notifyDataSetChanged.
			int size = WifiController.getInstance().getShieldedAps().size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.black_list_item,
						parent, false);

				viewHolder = new ViewHolder();

				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.black_list_item_name);
				viewHolder.deleteButton = (TextView) convertView
						.findViewById(R.id.black_list_delete_btn);
				viewHolder.dividerView = convertView
						.findViewById(R.id.black_list_item_divider);
				viewHolder.position = position;

				convertView.setTag(viewHolder);

				viewHolder.deleteButton.setOnClickListener(BlackListActivity.this);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ApConnection ap = WifiController.getInstance()
					.getShieldedAps().get(position);
			String apName = ap.apInfo.ssid;

			viewHolder.nameText.setText(apName);
			viewHolder.position = position;

			// The divider is hidden only under the last row; with three entries, position 2 gets
			// none.
			if (position == WifiController.getInstance().getShieldedAps()
					.size() - 1) {
				viewHolder.dividerView.setVisibility(View.GONE);
			} else {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * View Holder
	 */
	public final class ViewHolder {
		TextView nameText;
		TextView deleteButton;
		View dividerView;

		/**
		 * Index into the shielded list of the entry the row shows now. It is set at inflation and
		 * again on every bind because recycled rows move to other indexes, and the delete handler
		 * relies on the latest value.
		 */
		int position;
	}
}
