/*
 * Shows a card listing Wi-Fi access points, either nearby or free ones taken from WifiController,
 * with an empty-state message when there are none. Once inflation finishes, the card binds its
 * child views and an inner adapter. setMode must run next to pick the list source, labels and
 * click listener, and updateView then refreshes visibility and the adapter. An optional limit caps
 * how many rows the adapter reports, and the fold button flips the expanded flag that getCount
 * reads. One click listener is shared by the dig button, every row and every row's detail icon.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.widget.MaskNetworkImage;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

import java.util.List;

public class WifiListCard extends RelativeLayout {
	private View.OnClickListener clickListener;

	public WifiListCard(Context context) {
		super(context);
	}

	public WifiListCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WifiListCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private List<ApConnection> networks;

	private TextView tipView;
	private ListView listView;
	private TextView defaultView;
	private RelativeLayout defaultContainer;
	private ImageView folderIcon;
	private RelativeLayout folderButton;
	private ImageView digButton;

	private WifiListAdapter adapter;

	private void initViews() {
		tipView = (TextView) findViewById(R.id.card_tip);
		listView = (ListView) findViewById(R.id.card_list);
		defaultView = (TextView) findViewById(R.id.card_default);
		defaultContainer = (RelativeLayout) findViewById(R.id.card_default_container);
		folderIcon = (ImageView) findViewById(R.id.card_button_folder_icon);
		folderButton = (RelativeLayout) findViewById(R.id.card_button_folder);
		digButton = (ImageView) findViewById(R.id.card_button_dig);

		// The arrow is chosen from the state before the toggle. Notifying the adapter makes
		// getCount switch between the capped and the full row count.
		folderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (expanded) {
					folderIcon.setImageResource(R.mipmap.wifi_list_arrow_up);
				} else {
					folderIcon.setImageResource(R.mipmap.wifi_list_arrow_down);
				}
				expanded = !expanded;
				adapter.notifyDataSetChanged();
			}
		});

		digButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards to the listener supplied through setMode, so setMode is expected to run
				// before the button is tapped.
				clickListener.onClick(v);
			}
		});

		adapter = new WifiListAdapter(getContext());
		listView.setAdapter(adapter);
		// The list starts uncapped; setLimit turns the cap on.
		this.limitEnabled = false;

	}

	public static final int MODE_NEARBY = 2;
	public static final int MODE_FREE = 1;
	private int mode;

	/**
	 * Any mode value other than the two constants leaves networks and the texts unchanged. Only
	 * MODE_FREE makes the dig button visible.
	 */
	public void setMode(int mode, View.OnClickListener listener) {
		this.clickListener = listener;
		this.mode = mode;
		switch (this.mode) {
			case MODE_NEARBY:
				networks = WifiController.getInstance().getNearAps();
				tipView.setText(R.string.home_wifi_list_tip_nearby);
				defaultView.setText(R.string.home_wifi_list_tip_nearby_non);
				break;
			case MODE_FREE:
				networks = WifiController.getInstance().getFreeAps();
				defaultView.setText(R.string.home_wifi_list_tip_free_non);
				tipView.setText(R.string.home_wifi_list_tip_free);
				digButton.setVisibility(VISIBLE);
				break;
		}
	}

	// when set limit mode, if the network count over the limit
	// show the button to expand list to show all result
	private boolean limitEnabled;
	private int limitCount;
	private boolean expanded; // if limit enabled, holds the fold state of the list

	/**
	 * Only stores the values; they take effect on the next updateView and adapter refresh.
	 */
	public void setLimit(boolean limit, int count) {
		this.limitCount = count;
		this.limitEnabled = limit;
	}

	public void updateView() {
		DebugLog.trace();

		boolean nodata = false;
		// A null or empty list shows the default container and hides the list view.
		if (networks == null || networks.size() == 0) {
			nodata = true;
		}

		if (nodata) {
			defaultContainer.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
		} else {

			// The fold button is shown only the first time the count exceeds the limit, and
			// expanded is set true so getCount returns limitCount. Later calls keep the user's
			// fold state. For example, with a limit of 3 and 5 networks the list first shows 3
			// rows.
			if (limitEnabled) {
				if (networks.size() > limitCount) {
					if (folderButton.getVisibility() != View.VISIBLE) {
						folderButton.setVisibility(VISIBLE);
						folderIcon.setImageResource(R.mipmap.wifi_list_arrow_down);
						expanded = true;
					}
				} else {
					if (folderButton.getVisibility() == View.VISIBLE) {
						folderButton.setVisibility(GONE);
					}
				}
			}

			defaultContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

	}


	private class WifiListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public WifiListAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Returns limitCount only when limiting is on, the list is longer than the limit and
		 * expanded is true; otherwise it returns the full size. With a limit of 3, 2 networks give
		 * 2, and 5 networks give 3 when expanded and 5 when not.
		 */
		@Override
		public int getCount() {
			if (networks == null) {
				return 0;
			}
			if (limitEnabled) {
				if (networks.size() > limitCount) {
					if (expanded) {
						return limitCount;
					} else {
						return networks.size();
					}
				} else {
					return networks.size();
				}
			}
			return networks.size();

		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View item, ViewGroup viewGroup) {
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder tag so recycled rows skip
			// findViewById. The nearby-mode lock icon is set only here, at inflation.
			if (item == null) {
				item = inflater.inflate(R.layout.activity_home_wifilist_item, viewGroup, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) item.findViewById(R.id.wifilist_item_name);
				holder.detailView = (ImageView) item.findViewById(R.id.wifilist_item_detail);
				holder.iconView = (MaskNetworkImage) item.findViewById(R.id.wifilist_item_icon);
				holder.signalView = (ImageView) item.findViewById(R.id.wifilist_item_singal);
				holder.digView = (ImageView) item.findViewById(R.id.wifilist_item_diged);
				if (mode == MODE_NEARBY) {
					holder.signalView.setImageResource(R.drawable.wifi_indicator_lock);
				}
				holder.dividerView = item.findViewById(R.id.wifi_list_item_divider);
				item.setTag(holder);
			} else {
				holder = (ViewHolder) item.getTag();
			}

			// Compares against getCount, so in a capped list the divider is hidden on the last row
			// shown.
			if (position == getCount() - 1) {
				holder.dividerView.setVisibility(GONE);
			} else {
				holder.dividerView.setVisibility(VISIBLE);
			}

			holder.network = networks.get(position);

			// Hotspot entries show the default photo first and then load the poster image if one
			// exists; other entries hide the icon.
			if (holder.network.apInfo != null
					&& holder.network.apInfo.is_hotspot) {
				DebugLog.log("photo", "isHotspot");
				holder.iconView.setDefaultImageResId(R.mipmap.hotspot_photo_default);
				holder.iconView.showDefaultImage();
				if (holder.network.apInfo.poster != null
						&& holder.network.apInfo.poster.normal != null) {
					DebugLog.log("photo", "normal =" + holder.network.apInfo.poster.normal);
					holder.iconView.loadImage(holder.network.apInfo.poster.normal,
							WMApplication.getInstance().imageLoader);
				}
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.GONE);
			}

			if (holder.network.isDug()) {
				holder.digView.setVisibility(View.VISIBLE);
			} else {
				holder.digView.setVisibility(View.GONE);
			}

			// The row and its detail icon share the mode's listener. The detail icon's tag gives
			// that listener the row's ApConnection.
			item.setOnClickListener(clickListener);

			// A missing apInfo shows an empty name instead of failing.
			holder.nameView.setText(holder.network.apInfo != null ? holder.network.apInfo.ssid : "");
			holder.signalView.setImageLevel(holder.network.signalLevel);
			holder.detailView.setOnClickListener(clickListener);
			holder.detailView.setTag(holder.network);

			return item;
		}
	}

	/**
	 * Per-row cache of child views, plus the ApConnection last bound to that row.
	 */
	public final class ViewHolder {
		public TextView nameView;
		public ImageView signalView;
		public ImageView detailView;
		public MaskNetworkImage iconView;
		public ApConnection network;
		public View dividerView;
		public ImageView digView;
	}
}
