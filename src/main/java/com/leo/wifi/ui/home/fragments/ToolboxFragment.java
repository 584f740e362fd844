/*
 * Shows a grid of tool entries made of built-in tools, server-supplied web links and native ad
 * slots. updateUI first fills the list from a JSON cache in preferences or from three built-in
 * defaults, then requests fresh data. A successful reply replaces the list and is written back to
 * the cache. Entries of type "ad_platform" are not shown directly: their IDs become NativeAdLoader
 * placements, and mAdListener adds, refreshes or removes one grid item per placement as ads load
 * or fail. mToolboxDataList is the one list shared by the adapter, the loader callbacks and
 * onItemClick, so each change to it is followed by notifyAdapter.
 */
package com.leo.wifi.ui.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.leo.platformlib.business.request.Campaign;
import com.leo.wifi.NoProGuard;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.ad.NativeAdLoader;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.protocol.data.ToolboxData;
import com.leo.wifi.network.protocol.task.ToolboxTask;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.browser.BrowserActivity;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.ui.devicedetect.DeviceDetectActivity;
import com.leo.wifi.ui.guide.BaseFragment;
import com.leo.wifi.ui.speedup.SpeedupActivity;
import com.leo.wifi.ui.widget.CustomNetworkImageView;
import com.leo.wifi.ui.widget.RoundedImageView;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ToolboxFragment extends BaseFragment implements AdapterView.OnItemClickListener, NoProGuard {

    private static final String TAG = "ToolboxFragment";

    @BindView(R.id.gridView)
    protected GridView mGridView;

    @BindView(R.id.titlebar)
    protected TitleBar mTitleBar;

    private List<ToolboxData.Info> mToolboxDataList;

    private ToolboxGridAdapter mToolboxGridAdapter;

    /**
     * True until a request is sent, and set back to true only by a failed request. After one
     * successful request this instance makes no further request.
     */
    private boolean isNeedRequestData = true;

    /**
     * Created lazily by updateDataList the first time the data contains ad placements; it stays
     * null if none ever arrive.
     */
    private NativeAdLoader mAdListController;

    public static ToolboxFragment newInstance() {
        ToolboxFragment fragment = new ToolboxFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle();
        bundle.putInt("resId", R.layout.fragment_toolbox);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The list is created once here and handed to the adapter by reference. Later code clears and
     * refills this same list instead of replacing it, so the adapter keeps seeing its contents.
     */
    @Override
    protected void initUI(View contentView) {
        ButterKnife.bind(this, contentView);

        mToolboxDataList = new ArrayList<ToolboxData.Info>();
        mToolboxGridAdapter = new ToolboxGridAdapter(getActivity(), mToolboxDataList);
        mGridView.setAdapter(mToolboxGridAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void updateUI() {
        setupToolboxDataList();
        requestData();
    }

    /**
     * Coming back into view retries the request, which is skipped after a success, and asks the
     * loader to load ads if it allows.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            requestData();
            tryLoadAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdListController != null) {
            mAdListController.destroyAll();
        }
    }

    /**
     * A cache that is missing, empty or holds no entries falls back to three built-in tools ranked
     * 1 to 3. Cached data goes through updateDataList without being cached again, which also
     * re-registers any cached ad placements.
     */
    private void setupToolboxDataList() {
        if (mToolboxDataList == null) {
            return;
        }

        String cachedJson = PreferenceUtils.getPreference(getActivity().getApplicationContext(),
                "toolbox_data_cache", "");
        DebugLog.log(TAG, "use cachedJson = " + cachedJson);
        boolean isCacheEmpty = true;
        if (!TextUtils.isEmpty(cachedJson)) {
            ToolboxData toolboxData =  new Gson().fromJson(cachedJson, ToolboxData.class);
            isCacheEmpty = !updateDataList(toolboxData, false);
        }

        if (isCacheEmpty) {
            ToolboxData.Info hotspot = new ToolboxData.Info();
            hotspot.type = "internal_personal_hotspot";
            hotspot.title = getResources().getString(R.string.toolbox_wifi_hotspot);
            hotspot.rank = "1";
            mToolboxDataList.add(hotspot);

            ToolboxData.Info networkMonitor = new ToolboxData.Info();
            networkMonitor.type = "internal_device_detect";
            networkMonitor.title = getResources().getString(R.string.device_detect_title);
            networkMonitor.rank = "2";
            mToolboxDataList.add(networkMonitor);

            ToolboxData.Info speedupInfo = new ToolboxData.Info();
            speedupInfo.type = "internal_memory_accelerate";
            speedupInfo.title = getResources().getString(R.string.shortcut_speedup_title);
            speedupInfo.rank = "3";
            mToolboxDataList.add(speedupInfo);

            notifyAdapter();
        }
    }

    /**
     * Skips the request when offline, or when a request has already succeeded or is still in
     * flight. The flag is cleared right after execute, so a second updateUI before the reply sends
     * nothing.
     */
    private void requestData() {
        Context context = WMApplication.getInstance().getApplicationContext();
        if (!Utility.isNetworkConnected(context)) {
            return;
        }

        if (!isNeedRequestData) {
            return;
        }

        new ToolboxTask(new HttpCallback<ToolboxData>() {
            @Override
            public void onError(ErrorType error) {
                DebugLog.log(TAG, "request onError->" + error);

                // A failure re-arms the flag, so the next updateUI or onHiddenChanged tries again.
                isNeedRequestData = true;
            }

            @Override
            public void onSuccess(final ToolboxData data) {
                // The reply is applied through AppExecutor's handler rather than in the callback
                // itself. The null check skips it if the list was never set up.
                AppExecutor.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mToolboxDataList != null) {
                            updateDataList(data, true);
                        }
                    }
                });
            }
        }).execute();

        isNeedRequestData = false;
    }

    /**
     * Returns false and leaves the list untouched for null or empty data; otherwise it rebuilds
     * the list and returns true. Example: infos [hotspot, ad_platform with ADId "A",
     * third_internal_website] leave two grid entries and the placement list ["A"]. The ad entry
     * appears only later, when onAdReady adds it.
     */
    private boolean updateDataList(ToolboxData data, boolean needCache) {
        if (data == null || data.data == null || data.data.infos == null ||
                data.data.infos.size() <= 0) {
            return false;
        }

        mToolboxDataList.clear();
        List<String> adplacementList = new LinkedList<>();
        for (ToolboxData.Info info : data.data.infos) {

            if (TextUtils.equals(info.type, "ad_platform")) {
                adplacementList.add(info.content.ADId);
                AdManager.getInstance().onDataChanged(info.content.ADId);
            } else {
                mToolboxDataList.add(info);
            }
        }

        if (adplacementList.size() > 0) {
            if (mAdListController == null) {
                mAdListController = new NativeAdLoader(mAdListener);
            }
            // The loader's placements are replaced as a whole, and loading is tried at once.
            mAdListController.updatePlacements(adplacementList);
            tryLoadAd();
        }

        notifyAdapter();

        // The full reply is cached, ad entries included, so a later start from cache restores the
        // same placements.
        if (needCache) {
            String json = new Gson().toJson(data);
            DebugLog.log(TAG, "save cachedJson = " + json);
            PreferenceUtils.putPreference(WMApplication.getInstance().getApplicationContext(),
                    "toolbox_data_cache", json);
        }

        return true;
    }

    private void tryLoadAd() {
        if (mAdListController != null && mAdListController.canLoad()) {
            mAdListController.loadPlacements();
        }
    }

    /**
     * Callbacks keyed by placement ID. Between them they keep at most one ad entry per placement
     * in the grid list.
     */
    private NativeAdLoader.AdLoadCallback mAdListener = new NativeAdLoader.AdLoadCallback() {
        @Override
        public void onAdReady(String pid, Campaign campaign) {
            int type = campaign.getType();
            // Campaign types 11 and 12 are dropped before the list is touched, so they never
            // appear in the grid.
            if (type == 11 ||
                    type == 12) {
                DebugLog.log(TAG, "can not handle admob ad in toolbox placement, drop it");
                return;
            }

            DebugLog.log(TAG, "getAd " + campaign.getAppName() + ", pid=" + pid);
            boolean match = false;
            // Searches from the end, where ad entries are appended. Title and icon URL are
            // replaced only when the app name differs, so an unchanged ad keeps its entry as it
            // is.
            for (int i = mToolboxDataList.size()-1; i >= 0; i--) {
                ToolboxData.Info item = mToolboxDataList.get(i);
                if (TextUtils.equals(item.type, "ad_platform") &&
                        TextUtils.equals(item.content.ADId, pid)) {
                    match = true;

                    if (!TextUtils.equals(item.title, campaign.getAppName())) {
                        item.title = campaign.getAppName();
                        item.content.iconUrl = campaign.getIconUrl();
                    }
                    break;
                }
            }

            // No entry exists for this placement, so a new ad item is appended after all current
            // items.
            if (!match) {
                ToolboxData.Info info = new ToolboxData.Info();
                info.type = "ad_platform";
                info.title = campaign.getAppName();
                info.content = new ToolboxData.Content();
                info.content.iconUrl = campaign.getIconUrl();
                info.content.ADId = pid;

                mToolboxDataList.add(info);
            }

            notifyAdapter();
        }

        // Removes this placement's entry if present, and refreshes the grid only when something
        // was removed.
        @Override
        public void onAdFailed(String pid) {
            boolean exists = false;
            for (int i = mToolboxDataList.size()-1; i >= 0; i--) {
                ToolboxData.Info item = mToolboxDataList.get(i);
                if (TextUtils.equals(item.type, "ad_platform") &&
                        TextUtils.equals(item.content.ADId, pid)) {
                    exists = true;
                    mToolboxDataList.remove(i);
                    break;
                }
            }
            if (exists) {
                notifyAdapter();
            }
        }
    };

    /**
     * Dispatches by entry type. Entries of type "ad_platform" and of unknown types do nothing
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToolboxData.Info info = mToolboxDataList.get(position);

        if (TextUtils.equals(info.type, "internal_personal_hotspot")) {
            Utility.startActivityByClass(getActivity(), HotspotActivity.class);

            UbcEventReporter.onEventGameOpen();
        } else if (TextUtils.equals(info.type, "internal_memory_accelerate")) {
            Utility.startActivityByClass(getActivity(), SpeedupActivity.class);

            UbcEventReporter.onEventGameDone();
        } else if (TextUtils.equals(info.type, "internal_device_detect")) {
            Utility.startActivityByClass(getActivity(), DeviceDetectActivity.class);

            UbcEventReporter.onEventGameClick();
        } else if (TextUtils.equals(info.type, "third_internal_website")) {
            gotoBrowserActivity(info);
        } else if (TextUtils.equals(info.type, "third_external_website")) {
            gotoBrowser(info);
        }
    }

    /**
     * Entries without content or a target URL are ignored. Otherwise the in-app browser receives
     * the title, the URL and the entry's title-bar flag, with loading always shown.
     */
    private void gotoBrowserActivity(ToolboxData.Info info) {
        if (info == null || info.content == null || TextUtils.isEmpty(info.content.targetUrl)) {
            return;
        }

        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("title", info.title);
        DebugLog.log(TAG, "gotoBrowserActivity url = " + info.content.targetUrl);
        intent.putExtra("url", info.content.targetUrl);
        intent.putExtra("show_titlebar", info.content.showTitleBar);
        intent.putExtra("show_loading", true);
        startActivity(intent);

        UbcEventReporter.onEventGameResult(info.title);
    }

    /**
     * Same guard as gotoBrowserActivity, but the URL goes to CommonUtils.openUrl instead of the
     * in-app browser.
     */
    private void gotoBrowser(ToolboxData.Info info) {
        if (info == null || info.content == null || TextUtils.isEmpty(info.content.targetUrl)) {
            return;
        }

        CommonUtils.openUrl(info.content.targetUrl);
    }

    private void notifyAdapter() {
        if (mToolboxGridAdapter != null) {
            mToolboxGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the fragment's shared list. It reads the list live, so any change must be
     * followed by notifyDataSetChanged.
     */
    private class ToolboxGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<ToolboxData.Info> items;

        public ToolboxGridAdapter(Context context,
                                  List<ToolboxData.Info> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Ad entries use type 1 and all others type 0, matching the count of 2 below.
            // AdapterView only offers a recycled view of the same type, so the icon visibility set
            // in the ad branch of getView is never carried into a non-ad item.
            if (items != null && items.size() > position) {
                ToolboxData.Info info = items.get(position);
                if (TextUtils.equals(info.type, "ad_platform")) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new item view gets its holder stored as the tag; a recycled view reuses the stored
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_toolbox, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ToolboxData.Info info = items.get(position);
            if (info != null) {
                // Built-in types take their icon and title from resources and ignore the entry's
                // own title.
                if (TextUtils.equals(info.type, "internal_personal_hotspot")) {
                    holder.icon.setDefaultImageResId(R.mipmap.ic_toolbox_hotspot);
                    holder.title.setText(
                            getResources().getString(R.string.toolbox_wifi_hotspot));
                } else if (TextUtils.equals(info.type, "internal_device_detect")) {
                    holder.icon.setDefaultImageResId(R.mipmap.ic_toolbox_network_monitor);
                    holder.title.setText(
                            getResources().getString(R.string.device_detect_title));
                } else if (TextUtils.equals(info.type, "internal_memory_accelerate")) {
                    holder.icon.setDefaultImageResId(R.mipmap.ic_toolbox_mobile_speed);
                    holder.title.setText(
                            getResources().getString(R.string.shortcut_speedup_title));
                } else if (TextUtils.equals(info.type, "ad_platform")) {
                    // Ad items show the campaign icon in the rounded view, hide the network icon,
                    // and hand their container to the loader for this placement ID.
                    holder.mAdIcon.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                    Utility.displayImage(R.mipmap.ic_toolbox_item_loading, info.content.iconUrl, holder.mAdIcon, true);
                    mAdListController.bindAdView(info.content.ADId, holder.container);
                    holder.title.setText(info.title);
                } else {
                    // Any other type loads its icon from the entry's URL, with the loading image
                    // used as placeholder and on error.
                    holder.icon.setDefaultImageResId(R.mipmap.ic_toolbox_item_loading);
                    holder.icon.setErrorImageResId(R.mipmap.ic_toolbox_item_loading);
                    holder.icon.setImageUrl(info.content.iconUrl, WMApplication.imageLoader);
                    holder.title.setText(info.title);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                int margin = ScreenUtils.dpToPx(ToolboxFragment.this.getActivity(), 7.0F);
                // Items in the last row also get a bottom margin
                if (position == this.items.size() - 1 || (this.items.size() % 2 == 0 && position == this.items.size() - 2)) {
                    layoutParams.setMargins(0, margin, 0, margin);
                } else {
                    layoutParams.setMargins(0, margin, 0, 0);
                }
                holder.container.setLayoutParams(layoutParams);
            }

            return convertView;
        }
    }

    /**
     * Holder for one grid item. Its constructor binds the four annotated views through
     * ButterKnife.
     */
    protected class ViewHolder implements NoProGuard {

        @BindView(R.id.title)
        protected TextView title;

        @BindView(R.id.icon)
        protected CustomNetworkImageView icon;

        @BindView(R.id.container)
        protected LinearLayout  container;

        @BindView(R.id.icon_ad)
        protected RoundedImageView mAdIcon;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
