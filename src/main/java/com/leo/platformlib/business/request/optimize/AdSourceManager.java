/*
 * Singleton that compares the ad source groups stored in AdConfigStore with a freshly supplied
 * list. For each stored group the new list does not contain unchanged, it deletes that group's
 * request counters from SPHelper. Parsing reads the stored JSON's "providers" array, builds one
 * AdSourceGroup per entry, and skips provider names that Constants.AdNetworkType does not
 * recognise. A JSON error stops parsing, and the groups built before it are returned.
 */
package com.leo.platformlib.business.request.optimize;

import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.config.Constants;
import com.leo.platformlib.preference.SPHelper;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSourceManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdSourceManager instance = new AdSourceManager();
    private AdSourceManager() {
    }

    public static AdSourceManager getInstance() {
        return instance;
    }

    /**
     * 判断广告源是否不支持
     */
    private boolean isUnsupported(String source) {
        boolean dropSource = false;
        // Any name that fromName maps to UNKNOWN counts as unsupported.
        if (Constants.AdNetworkType.fromName(source) == Constants.AdNetworkType.UNKNOWN) {
            Debug.d("AD_LOG_PL", source + " ad source is not supported, drop it");
            dropSource = true;
        }
        return dropSource;
    }

    /**
     * 从全局缓存中读取广告源配置
     */
    private List<AdSourceGroup> loadCachedConfigs() {
        List<AdSourceGroup> adSourceGroups = new ArrayList<>();

        String sta = AdConfigStore.getConfig();
        // An empty stored config yields an empty list, which makes updateConfigs skip clearing.
        if (!sta.isEmpty()) {
            try {
                JSONObject entity = new JSONObject(sta);
                JSONArray providers = entity.optJSONArray("providers");
                if (providers != null) {
                    for (int i = 0; i < providers.length(); i++) {
                        JSONObject group = providers.getJSONObject(i);

                        // "slot", "provider" and each provider's "name", "access" and "max_wait"
                        // are required, because getString, getJSONArray and getLong throw
                        // JSONException when a key is missing. "group" defaults to "default" and
                        // "use_cache" to false.
                        String slot = group.getString("slot");
                        String adGroup = group.optString("group", "default");
                        boolean useCache = group.optBoolean("use_cache", false);

                        //配置节点
                        JSONArray adSources = group.getJSONArray("provider");

                        List<com.leo.platformlib.entity.AdSourceConfig> adSourceInfos = new ArrayList<>();
                        for (int n = 0; n < adSources.length(); n++) {
                            JSONObject adSource = adSources.getJSONObject(n);

                            String adName = adSource.getString("name");

                            if (isUnsupported(adName)) {
                                continue;
                            }

                            com.leo.platformlib.entity.AdSourceConfig adSourceInfo = new com.leo.platformlib.entity.AdSourceConfig();
                            adSourceInfo.name = adName;
                            // optString returns "" for a missing appkey, and optDouble returns NaN
                            // for a missing rate.
                            adSourceInfo.appKey = adSource.optString("appkey");
                            adSourceInfo.access = adSource.getString("access");
                            adSourceInfo.maxWait = adSource.getLong("max_wait");
                            adSourceInfo.rate = adSource.optDouble("rate");

                            adSourceInfos.add(adSourceInfo);
                        }
                        // A group is added even when every provider was skipped, in which case it
                        // holds an empty provider list.
                        adSourceGroups.add(new AdSourceGroup(slot, adGroup, adSourceInfos, useCache));
                    }
                }
                Debug.e("AD_LOG_PL", "parse ad source info from cache finish, size:" + adSourceGroups.size());
            } catch (JSONException e) {
                Debug.e("AD_LOG_PL", "parse ad source info from cache failed:" + e.getMessage());
            }
        }
        return adSourceGroups;
    }

    /**
     * Clears counters only when both the stored and the current list are non-empty. For example,
     * suppose the stored groups are A and B, and the current list has A unchanged and B with a
     * different rate. B fails contains, so B's counters are removed, while A keeps its counters.
     */
    public void updateConfigs(List<AdSourceGroup> currentConfigs) {
        List<AdSourceGroup> cachedConfigs = loadCachedConfigs();
        Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "try update ad source info, current ad source is empty? " + cachedConfigs.isEmpty());
        long startTime = System.currentTimeMillis();

        // 清除与当前配置不一致的缓存广告组记录
        if (!cachedConfigs.isEmpty() && !currentConfigs.isEmpty()) {
            for (AdSourceGroup config : cachedConfigs) {
                if (!currentConfigs.contains(config)) {
                    clearRecords(config.getGroup());
                }
            }
        }
        cachedConfigs.clear();
        cachedConfigs.addAll(currentConfigs);
        long endTime = System.currentTimeMillis();
        Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "update ad source info cost time:" + (endTime - startTime));
    }

    /**
     * 清除指定广告组的记录
     */
    private void clearRecords(String group) {
        Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", group + " config has updated, clear the old records");
        // Counter keys are built per network name, so one key is removed for each AdNetworkType
        // value, and the group total is removed after that.
        for (Constants.AdNetworkType adSource : Constants.AdNetworkType.values()) {
            SPHelper.remove(RequestKeys.requestTimesKey(group, adSource.sourceName));
        }
        SPHelper.remove(RequestKeys.groupSumKey(group));
    }
}
