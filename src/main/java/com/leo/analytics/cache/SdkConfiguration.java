/*
 * Keeps the SDK's remote configuration (release and log URLs, a domain list, check and upload
 * intervals, sample rates, a weights string and two limits) in memory and in the tracker's
 * configuration store as JSON. The constructor loads the stored JSON or falls back to defaults.
 * When the check interval has elapsed, it starts a ConfigRequestTask whose reply returns through
 * applyServerResponse. When the stored day is not today, it starts a DomainPicker whose result
 * arrives through setBestDomain. Config fields are guarded by the class lock, while the best
 * domain uses the instance lock.
 */
package com.leo.analytics.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.leo.analytics.Tracker;
import com.leo.analytics.update2.ListUpdateItem;
import com.leo.analytics.util.FileUtil;
import com.leo.analytics.util.NetworkConstants;

/**
 * Holds the SDK configuration in memory and persists it through the
 * tracker's configuration store.
 * 
 */
public class SdkConfiguration {
	private static SdkConfiguration instance = null;

	/**
	 * Built from the app id in each construction; used by setConfigToDefault and as fallbacks when
	 * the r or l key is missing.
	 */
	private static String defaultReleaseUrl = "";
	private static String defaultLogUrl = "";

	private String releaseUrl;
	private String logUploadUrl;
	private int checkInterval;
	private int uploadInterval;
	private int sampleLimit;
	private int sampleCap;
	private String countryWeights;
	private String bestDomain;
	private String domainsString;

	/**
	 * Trimmed, non-empty entries of domainsString split on semicolons; searched by isInDomainList.
	 */
	private List domainList;

	/**
	 * Three rates, stored under the keys es, ls and cs in that order and read through
	 * getSampleRate.
	 */
	private int[] sampleRates;
	Tracker analytics;

	/**
	 * Only the first call's tracker is used; later calls return the existing instance.
	 */
	public static SdkConfiguration getInstance(Tracker tracker) {
		if (instance == null) {
			instance = new SdkConfiguration(tracker);
		}
		return instance;
	}

	private SdkConfiguration(Tracker tracker) {
		long startMillis = System.currentTimeMillis();
		this.analytics = tracker;
		SdkConfiguration.defaultReleaseUrl = String.format(
				"http://api.release-host.example/%s/release",
				new Object[] { this.analytics.getApp() });
		SdkConfiguration.defaultLogUrl = String
				.format("http://collect.log-host.example/logupload/%s",
						new Object[] { this.analytics.getApp() });

		String configStr = this.analytics.getConfiguration()
				.getConfiguration();
		Tracker.logDebug("SDKConfiguration", "configStr=======" + configStr);

		// A blank stored string, or one that fails to parse, falls back to defaults, which are
		// also saved; a stored string that parses is applied without saving it again.
		if (!FileUtil.isNotBlank(configStr)) {
			setConfigToDefault();
		} else if (!applyConfigJson(configStr)) {
			setConfigToDefault();
		}
		this.bestDomain = this.analytics.getConfiguration()
				.getChosenDomain();

		Tracker.logDebug("SDKConfiguration", "\u5bee\ufffd\u6fee\ufffdcheckConfig\u6d5c\ufffd\u951b\ufffd");
		// Check times are in seconds; the start second goes to the request task and becomes the
		// stored last check only when the request succeeds.
		long lastCheckTime = this.analytics.getConfiguration()
				.getLastCheckConfig();
		long currentSeconds = FileUtil.currentTimeSeconds();
		Tracker.logDebug("SDKConfiguration", "last check (second)\u951b\ufffd" + lastCheckTime);
		Tracker.logDebug("SDKConfiguration", "check now (second)\u951b\ufffd" + currentSeconds);
		Tracker.logDebug("SDKConfiguration", "check interval (second)(\ufffd\ufffd\u64ae\ufffd\ufffd)\u951b\ufffd"
				+ this.checkInterval);
		long elapsedSeconds = currentSeconds - lastCheckTime;
		// Example: with a 1-second interval, any stored check older than one second sends a
		// request; with 86400 seconds, a check 90000 seconds old sends one and one 3600 seconds
		// old does not.
		if (elapsedSeconds > this.checkInterval) {
			ArrayList parameters = new ArrayList();
			parameters.add(new BasicNameValuePair("ai", this.analytics
					.getApp()));
			parameters.add(new BasicNameValuePair("mi", this.analytics
					.getMarket()));
			parameters.add(new BasicNameValuePair("av", this.analytics
					.getAppVersionName()));
			parameters.add(new BasicNameValuePair("ln", Locale.getDefault()
					.getLanguage()));
			String url = String.format("http://%s/%s/config",
					new Object[] { getBestDomain(), this.analytics.getApp() });
			Tracker.logDebug("SDKConfiguration", "check config with url = "
					+ url);
			ListUpdateItem req = new ListUpdateItem(url, parameters);
			// The network call runs on its own thread, so construction does not wait for it, and
			// the reply may change the fields later from that thread.
			new Thread(new ConfigRequestTask(this, req, currentSeconds)).start();
		}
		int lastCheckDay = this.analytics.getConfiguration().getLastCheckDomainTime();
		Tracker.logDebug("SDKConfiguration", "last check day = " + lastCheckDay
				+ "; today = " + FileUtil.getEpochDay());
		// setBestDomain stores today's day, so probing stops for the rest of the day; if no domain
		// is found, the stored day stays old and the next construction probes again.
		if (lastCheckDay != FileUtil.getEpochDay()) {
			new DomainPicker(this.analytics).startCheck(
					NetworkConstants.apiDomains, new ConfigDomainListener(this),
					0);
		}
		Tracker.logVerbose("INIT_TIME", "SDKConfiguration ms cost = "
				+ (System.currentTimeMillis() - startMillis));
	}

	/**
	 * The defaults use a check interval of 1 second, unlike the 86400-second fallback that
	 * applyConfigJson uses for a missing ci key, so a defaulted configuration asks the server at
	 * nearly every construction until a server config replaces it.
	 */
	private void setConfigToDefault() {
		synchronized (SdkConfiguration.class) {
			// sample rates stored under keys es, ls, cs
			sampleRates = new int[] { 2, 0, 1 };
			// r(release) l(log) s(sites)
			releaseUrl = defaultReleaseUrl;
			logUploadUrl = defaultLogUrl;
			domainsString = "";
			domainList = new ArrayList();
			// ci(check interval) (seconds)
			checkInterval = 1;
			// ui(upload interval) (seconds)
			uploadInterval = 4 * 60 * 60;
			countryWeights = "cn_6,us_6,gb_8";
			sampleLimit = 190;
			sampleCap = 140;
		}
		// Saving the defaults means the next construction parses them instead of falling back
		// again.
		saveConfig();
		Tracker.logDebug("SDKConfiguration", "setconfigToDefault");
	}

	/**
	 * Reads every key into locals first, then swaps them in together under the class lock only
	 * after all parsing has succeeded. A JSONException therefore leaves the current configuration
	 * unchanged and returns false. Missing keys take the value passed with each key, for example 0
	 * for es and ls and 1 for cs. Nothing is saved here.
	 */
	private boolean applyConfigJson(String jsonStr) {
		try {
			JSONObject configObj = new JSONObject(jsonStr);

			int[] tmpSampleRates = new int[3];
			tmpSampleRates[0] = FileUtil.getIntOrDefault(configObj, "es", 0);
			tmpSampleRates[1] = FileUtil.getIntOrDefault(configObj, "ls", 0);
			tmpSampleRates[2] = FileUtil.getIntOrDefault(configObj, "cs", 1);
			String tmpReleaseUrl = FileUtil.getStringOrDefault(configObj, "r",
					defaultReleaseUrl);
			String tmpLogUrl = FileUtil.getStringOrDefault(configObj, "l",
					defaultLogUrl);
			String tmpDomainStr = FileUtil.getStringOrDefault(configObj, "s",
					"");
			ArrayList tmpDomainList = splitDomains(tmpDomainStr);
			int tmpCheckInterval = FileUtil.getIntOrDefault(configObj, "ci",
					1 * 24 * 60 * 60);
			int tmpUploadInterval = FileUtil.getIntOrDefault(configObj, "ui",
					4 * 60 * 60);

			String tmpCountryWeights = FileUtil.getStringOrDefault(configObj,
					"a", "cn_6,us_6,gb_8");
			int tmpSampleLimit = FileUtil.getIntOrDefault(configObj, "b", 190);
			int tmpSampleCap = FileUtil.getIntOrDefault(configObj, "c", 140);
			synchronized (SdkConfiguration.class) {
				sampleRates = tmpSampleRates;
				releaseUrl = tmpReleaseUrl;
				logUploadUrl = tmpLogUrl;
				domainsString = tmpDomainStr;
				domainList = tmpDomainList;
				checkInterval = tmpCheckInterval;
				countryWeights = tmpCountryWeights;
				sampleLimit = tmpSampleLimit;
				sampleCap = tmpSampleCap;
				Tracker.logDebug("SDKConfiguration", "mCheckConfigInterval======="
						+ this.checkInterval);
				uploadInterval = tmpUploadInterval;
				Tracker.logDebug("SDKConfiguration", "mUploadInterval======="
						+ this.uploadInterval);
			}

			Tracker.logDebug("SDKConfiguration", "return true");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			Tracker.logDebug("SDKConfiguration",
					"catach faile" + e.getMessage());
		}
		return false;
	}

	/**
	 * Example: "a.com; b.com;;" gives [a.com, b.com], and an empty string gives an empty list.
	 */
	private static ArrayList splitDomains(String domainStr) {
		ArrayList tmpDomainList = new ArrayList();
		String sepDomain[] = domainStr.split(";");
		for (String s : sepDomain) {
			if (s.trim().length() > 0)
				tmpDomainList.add(s.trim());
		}
		return tmpDomainList;
	}

	/**
	 * Writes the fields under the same keys that applyConfigJson reads, so the stored string
	 * round-trips. It also stores the limit and cap as one string such as "190-140", and the
	 * weights string separately. A JSONException is printed and nothing more is stored.
	 */
	private void saveConfig() {
		JSONObject configObj = new JSONObject();
		try {
			synchronized (SdkConfiguration.class) {
				configObj.put("r", this.releaseUrl);
				configObj.put("l", this.logUploadUrl);
				configObj.put("s", this.domainsString);
				configObj.put("ci", this.checkInterval);
				configObj.put("ui", this.uploadInterval);
				configObj.put("es", this.sampleRates[0]);
				configObj.put("ls", this.sampleRates[1]);
				configObj.put("cs", this.sampleRates[2]);
				configObj.put("a", this.countryWeights);
				configObj.put("b", this.sampleLimit);
				configObj.put("c", this.sampleCap);
				this.analytics.getConfiguration().setDiaodu(this.sampleLimit +
						"-" + this.sampleCap);
				this.analytics.getConfiguration().setDiaoduQuanzhong(this.countryWeights);
				Tracker.logDebug("SDKConfiguration", "saveDiaoDuConfig:::::"
						+ this.sampleLimit + "-" + this.sampleCap);
				Tracker.logDebug("SDKConfiguration", "saveDiaoDuQuanZhong:::::"
						+ this.countryWeights);
				this.analytics.getConfiguration().setConfiguration(
						configObj.toString());
				Tracker.logDebug("SDKConfiguration", "save to sp");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a body such as {"code":0,"data":{...}}; a missing code reads as -1, and a
	 * nonzero code, a missing or null data value, or malformed JSON all return false.
	 */
	private static boolean isSuccessResponse(String jsonStr) {
		try {
			JSONObject responseObj = new JSONObject(jsonStr);
			int i = FileUtil.getIntOrDefault(responseObj, "code", -1);
			Tracker.logDebug("SDKConfiguration", "code = " + i);
			if ((i == 0) && (responseObj.isNull("data") == false)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Indices 0, 1 and 2 map to the es, ls and cs keys, and any other index returns 1.
	 */
	public final int getSampleRate(int index) {
		synchronized (SdkConfiguration.class) {
			if ((index < 0) || (index >= this.sampleRates.length)) {
				return 1;
			} else {
				return this.sampleRates[index];
			}
		}
	}

	/**
	 * Uses the instance lock, not the class lock that the other config fields use.
	 */
	public synchronized final String getBestDomain() {
		return this.bestDomain;
	}

	/**
	 * Called through ConfigDomainListener; storing both the domain and today's epoch day keeps the
	 * constructor from probing again the same day.
	 */
	public synchronized final void setBestDomain(String bestDomain) {
		this.bestDomain = bestDomain;
		this.analytics.getConfiguration().setChosenDomain(
				this.bestDomain);
		this.analytics.getConfiguration().setLastCheckDomainTime(
				FileUtil.getEpochDay());
		Tracker.logDebug("SDKConfiguration", "best business domain = "
				+ this.bestDomain);
	}

	public final String getLogUploadUrl() {
		synchronized (SdkConfiguration.class) {
			return this.logUploadUrl;
		}
	}

	public final String getReleaseUrl() {
		synchronized (SdkConfiguration.class) {
			return this.releaseUrl;
		}
	}

	/**
	 * Trims the argument and checks it for exact, case-sensitive equality with each list entry;
	 * null or blank input returns false without taking the lock.
	 */
	public final boolean isInDomainList(String domain) {
		if ((domain == null) || (domain.trim().length() == 0)) {
			return false;
		}
		synchronized (SdkConfiguration.class) {
			Iterator iterator = this.domainList.iterator();
			String tmpStr;
			do {
				if (!iterator.hasNext()) {
					return false;
				}
				tmpStr = (String) iterator.next();
			} while (tmpStr.equals(domain.trim()) == false);
			return true;
		}
	}

	public final int getUploadInterval() {
		return this.uploadInterval;
	}

	/**
	 * Runs on the request thread through ConfigResponseHandler. It unwraps the data object of a
	 * successful response and applies it, then saves it only if it parsed. A data value that is
	 * not a JSON object throws, is caught, and leaves the configuration unchanged.
	 */
	public final void applyServerResponse(String responseStr) {
		try {
			JSONObject responseObj = new JSONObject(responseStr);
			if (isSuccessResponse(responseStr)) {
				String jsonStr = responseObj.getJSONObject("data")
						.toString();
				Tracker.logDebug("SDKConfiguration", "fromhttpANDjsonStr=="
						+ jsonStr);
				if (applyConfigJson(jsonStr)) {
					saveConfig();
				}
			} else {
				Tracker.logError("SDKConfiguration", "JSON parse erro");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final boolean isNetworkAvailable() {
		return Tracker
				.isNetworkAvailable(this.analytics.getContext());
	}
}
