/*
 * Android analytics front end: a single Tracker holds the application context, the market and app
 * tags, and the components the SDK works through (preferences, configuration, event builder,
 * caches, sender, launch checker and an optional update manager), and hands event collection,
 * sending and lifecycle hooks on to them. Static helpers send HTTP GET and POST requests and raw
 * file uploads, and report results only through an UploadCallback. Other static helpers read
 * device, SIM, location, network and time zone facts, and print logs only when LeoAgent's debug
 * level allows. getInstance must build the instance before any instance method is used, and
 * initUpdateEngine2 must run before the update calls can do anything.
 */
package com.leo.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.leo.analytics.cache.DataCenter;
import com.leo.analytics.cache.EventCollector;
import com.leo.analytics.cache.EventGenerator;
import com.leo.analytics.cache.LaunchChecker;
import com.leo.analytics.cache.SdkConfiguration;
import com.leo.analytics.callback.UploadCallback;
import com.leo.analytics.update.IUIHelper;
import com.leo.analytics.update.UpdateManager;
import com.leo.analytics.update2.UpdateItem;
import com.leo.analytics.util.FileUtil;
import com.leo.analytics.util.NetworkConstants;
import com.leo.analytics.util.SdkPreferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Tracker {

	/** 
	 * 初始化变量声明 
	 **/
	private EventGenerator dataCenter;
	/**
	 * Set from the passed context's getApplicationContext(), so the long-lived singleton keeps the
	 * application-wide context rather than the one handed in.
	 */
	private Context _context;
	private SdkPreferences configuration;
	private DataCenter eventCollector;
	private SdkConfiguration eventGenerator;
	private LaunchChecker lifecycle;
	private EventCollector sender;
	/**
	 * Stays null until initUpdateEngine2 runs; the update accessors below check it before use.
	 */
	private UpdateManager updateManager;
	/**
	 * Created lazily by getInstance and never cleared, so it lives as long as the process.
	 */
	private static Tracker instance = null;
	/**
	 * Fixed by the first getInstance call; later calls with other values do not change it.
	 */
	private String market = "";
	private String app = "";

	/**
	 * Each component's getInstance receives this Tracker before the constructor finishes, so any
	 * getter it calls during its own setup sees only the fields assigned above it, and the rest
	 * are still null.
	 */
	private Tracker(Context context, String marketValue, String appValue) {

		this._context = context.getApplicationContext();
		this.market = marketValue;
		this.app = appValue;
		logDebug("INIT_TIME", "[PreferenceHelper]" + System.currentTimeMillis());
		this.configuration = SdkPreferences.getInstance(this);
		logDebug("INIT_TIME", "[SDKConfiguration]" + System.currentTimeMillis());

		this.eventGenerator = SdkConfiguration.getInstance(this);
		logDebug("INIT_TIME", "[EventGenerator]" + System.currentTimeMillis());

		this.dataCenter = EventGenerator.getInstance(this, context, marketValue, appValue);
		logDebug("INIT_TIME", "[DataCenter]" + System.currentTimeMillis());

		this.eventCollector = DataCenter.getInstance(this);
		logDebug("INIT_TIME", "[EventCollector]" + System.currentTimeMillis());

		this.sender = EventCollector.getInstance(this);
		logDebug("INIT_TIME", "[LaunchChecker]" + System.currentTimeMillis());

		this.lifecycle = LaunchChecker.getInstance(this);
		logDebug("INIT_TIME", "[Tracker Done]" + System.currentTimeMillis());

		logDebug("LeoTracker", "Initiate LeoTracker done, ready to roll: market=" + marketValue + "; app=" + appValue);
	}

	/**
	 * send http GET request
	 */
	public static int sendGetRequest(UpdateItem targetUrl, UploadCallback callback) {
		// Holds the status for the callback only; the method returns 0 on every path, so callers
		// learn the outcome through onSuccess or onFailure.
		int retCode;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Connection setup may take up to 15 seconds and each socket read up to 25 seconds
			// before the request fails.
			httpClient.getParams().setParameter("http.connection.timeout", 15000);
			httpClient.getParams().setParameter("http.socket.timeout", 25000);
			HttpGet httpGet = new HttpGet(targetUrl.getTitle());

			HttpResponse response = httpClient.execute(httpGet);
			retCode = response.getStatusLine().getStatusCode();
			logDebug("LeoHttpUtil", "the code is : " + retCode);

			if (retCode == HttpStatus.SC_OK) {
				logDebug("LeoHttpUtil", "[" + targetUrl.getTitle() + "] receive 200 OK");
				// Only a 200 response has its body read as a string and passed on; any other
				// status sends its code and reason phrase to onFailure.
				String responseValue = EntityUtils.toString(response.getEntity());
				callback.onSuccess(responseValue);
			} else {
				callback.onFailure(retCode, response.getStatusLine().getReasonPhrase());
			}

		} catch (ConnectTimeoutException e) {
			// Every failure path reports code -1 with the exception's kind as its message; the
			// timeout and unknown-host catches sit before the IOException catch because both are
			// IOException subclasses.
			retCode = -1;
			callback.onFailure(retCode, "ConnectTimeoutException");
		} catch (UnknownHostException e) {
			retCode = -1;
			callback.onFailure(retCode, "UnknownHostException");
		} catch (IOException e) {
			retCode = -1;
			// we have encountered io exception
			callback.onFailure(retCode, "IOException");
		} catch (Exception e) {
			retCode = -1;
			callback.onFailure(retCode, "exception");
		}

		return 0;
	}

	public static int sendPostRequest(UpdateItem targetUrl, UploadCallback callback, String cookie) {
		int retCode;
		ByteArrayEntity encodePayload = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 15000);
			httpClient.getParams().setParameter("http.socket.timeout", 25000);
			// getType picks the body: 1 sends getText as UTF-8, 4 form-encodes getItems, 5 sends
			// gzipped text wrapped with random filler, and any value not handled below sends the
			// POST with no entity.
			HttpPost httpPost = new HttpPost(targetUrl.getTitle());
			/** http支持的数据方式 **/
			if (targetUrl.getType() == 1) {
				StringEntity plainPayload = new StringEntity(targetUrl.getText(), HTTP.UTF_8);
				httpPost.setEntity(plainPayload);

			} else if (targetUrl.getType() == 2) {

				encodePayload = new ByteArrayEntity(null);
				httpPost.setEntity(encodePayload);

			} else if (targetUrl.getType() == 4) {

				UrlEncodedFormEntity request = new UrlEncodedFormEntity(targetUrl.getItems(), HTTP.UTF_8);

				httpPost.setEntity(request);

			} else if (targetUrl.getType() == 5) {

				/** send compressed data **/

				logVerbose("LeoHttpUtil", "DATA_TYPE_ZIP_STRING: " + targetUrl.getText());
				ByteArrayOutputStream bin = new ByteArrayOutputStream();
				byte bytes[] = targetUrl.getText().getBytes(HTTP.UTF_8);

				bin.write(bytes);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// The UTF-8 bytes are staged in bin and then copied through the gzip stream into
				// bout.
				GZIPOutputStream gzout = new GZIPOutputStream(bout);
				bin.writeTo(gzout);
				// finish writes the gzip trailer into bout, so it must run before bout.toByteArray
				// or the copied data would be cut short.
				gzout.finish();
				byte[] data2 = bout.toByteArray();

				byte[] encodePayloadBytes = null;

				if (data2 != null && data2.length != 0) {
					// header holds bias and filler length; random filler bytes are inserted at the bias offset
					byte bias = (byte) new Random().nextInt(Math.min(data2.length, 100));
					byte length = (byte) (new Random().nextInt(18) + 2);
					logVerbose("CommonUtil", "encodeByteArray, bias = " + bias + "; length = " + length);

					// The whole array starts as random bytes, so the gap between the two copies
					// below already holds the filler. Example: with 50 gzip bytes, bias 10 and
					// length 5, the array has 57 bytes: [0]=10, [1]=5, [2..11] get gzip bytes 0 to
					// 9, [12..16] stay random, and [17..56] get gzip bytes 10 to 49.
					encodePayloadBytes = new byte[data2.length + 2 + length];
					new Random().nextBytes(encodePayloadBytes);

					encodePayloadBytes[0] = bias;
					encodePayloadBytes[1] = length;

					System.arraycopy(data2, 0, encodePayloadBytes, 2, bias);
					System.arraycopy(data2, bias, encodePayloadBytes, 2 + bias + length, data2.length - bias);

				}

				// The entity is built from encodePayloadBytes, which is null only when the gzip
				// output was empty.
				encodePayload = new ByteArrayEntity(encodePayloadBytes);
				httpPost.setEntity(encodePayload);
				bin.close();
				bout.close();
				gzout.close();

			}
			logDebug("LeoHttpUtil", "==[target URL=" + targetUrl.getTitle() + "]===");
			HttpResponse response = httpClient.execute(httpPost);
			retCode = response.getStatusLine().getStatusCode();
			logDebug("LeoHttpUtil", "the code is : " + retCode);

			if (retCode == HttpStatus.SC_OK) {
				logDebug("LeoHttpUtil", "[" + targetUrl.getTitle() + "] receive 200 OK");
				String responseValue = EntityUtils.toString(response.getEntity());
				callback.onSuccess(responseValue);
			} else {
				callback.onFailure(retCode, response.getStatusLine().getReasonPhrase());
			}

		} catch (ConnectTimeoutException e) {
			retCode = -1;
			callback.onFailure(retCode, "ConnectTimeoutException");
		} catch (UnknownHostException e) {
			retCode = -1;
			callback.onFailure(retCode, "UnknownHostException");
		} catch (IOException e) {
			retCode = -1;
			callback.onFailure(retCode, "IOException");
		} catch (Exception e) {
			retCode = -1;
			callback.onFailure(retCode, "exception");
		}

		return 0;
	}

	/**
	 * Counts the lines readLine returns, so an empty file gives 0 and a last line without a
	 * newline still counts; an IOException from opening or reading goes to the caller.
	 */
	public static int countLines(File file) throws IOException {
		FileReader in = new FileReader(file);
		LineNumberReader reader = new LineNumberReader(in);
		String s = reader.readLine();
		int lines = 0;
		while (s != null) {
			lines++;
			s = reader.readLine();
		}
		reader.close();
		in.close();
		return lines;
	}

	/**
	 * There is no synchronization, so callers on different threads could each see null and build
	 * separate instances; the arguments matter only on the call that creates the instance.
	 */
	public static Tracker getInstance(Context context, String marketValue, String appValue) {
		if (instance == null) {
			instance = new Tracker(context, marketValue, appValue);
		}
		return instance;
	}

	/**
	 * Hashes the Wi-Fi MAC string into a name-based UUID and drops the dashes, which gives 32 hex
	 * characters. Any exception, such as a null MAC, gives the fixed fallback string instead.
	 */
	public static String getDeviceId(Context mContext) {
		String deviceId = "invalid_mac_device";
		try {
			deviceId = getMacAddress2(mContext);
			UUID u = UUID.nameUUIDFromBytes(deviceId.getBytes());
			deviceId = u.toString();
			deviceId = deviceId.replace("-", "");

		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "invalid_mac_device";
		}
		return deviceId;
	}

	/**
	 * A network fix is stored in the preferences as "longitude/latitude" and returned. With no
	 * fix, the last stored value is returned. Any exception, such as a missing permission, gives
	 * an empty string.
	 */
	public static String getLastLocation(Tracker tracker, Context mContext) {
		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				return tracker.configuration.getLocation();
			} else {
				tracker.configuration.setLocation(location.getLongitude() + "/" + location.getLatitude());

				return location.getLongitude() + "/" + location.getLatitude();
			}

		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Exact, case-sensitive match; a null networkType never matches, and a null array element
	 * would throw.
	 */
	public static boolean containsString(String[] radioTechnologies, String networkType) {
		boolean ret = false;
		for (int i = 0; i < radioTechnologies.length; i++) {
			if (radioTechnologies[i].equals(networkType)) {
				ret = true;
				break;
			}
		}
		return ret;

	}

	/**
	 * 上传压缩文件
	 */
	public static int sendZipFile(UpdateItem targetUrl, UploadCallback callback) {
		// getNote gives the local file path and getTitle the upload URL.
		File targetFile = new File(targetUrl.getNote());
		int retCode = 0;
		boolean isConnected = false;
		if (targetFile.exists()) {
			logDebug("LeoHttpUtil", "target file=" + targetFile.getAbsolutePath());

			HttpURLConnection httppostzip = null;
			DataOutputStream output = null;
			FileInputStream fileInput = null;
			// The upload is tried at most twice and stops after the first 200. Each attempt
			// reopens the connection and the file, so the whole file is sent again from the start.
			for (int i = 0; i < 2; i++) {

				try {
					URL url = new URL(targetUrl.getTitle());
					logDebug("LeoHttpUtil", "gzip file, target = [" + targetUrl.getTitle() + "]");

					httppostzip = (HttpURLConnection) url.openConnection();
					httppostzip.setDoInput(true);
					httppostzip.setDoOutput(true);
					httppostzip.setUseCaches(false);
					httppostzip.setRequestMethod("POST");
					httppostzip.setConnectTimeout(15000);
					httppostzip.setReadTimeout(25000);

					output = new DataOutputStream(httppostzip.getOutputStream());

					int bytesRead;
					byte[] buffer = new byte[1024];
					fileInput = new FileInputStream(targetFile);
					while ((bytesRead = fileInput.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}
					output.flush();

					int code = httppostzip.getResponseCode();
					logDebug("LeoHttpUtil", "file code:" + code);
					// A non-200 status reports that status to onFailure and moves on to the next
					// attempt.
					if (code != HttpStatus.SC_OK) {
						retCode = -1;
						callback.onFailure(code, httppostzip.getResponseMessage());
					} else {
						callback.onSuccess(httppostzip.getResponseMessage());
						isConnected = true;
						break;
					}

				} catch (Exception e) {
					logDebug("LeoHttpUtil", "doHttpPostZip got excetpiton " + e.getMessage());
					// Failed attempts each reach onFailure, and if both fail, the check after the
					// loop adds one more, so the callback can get up to three failure calls for
					// one upload.
					callback.onFailure(-1, e.getMessage());
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							logDebug("LeoHttpUtil", "doHttpPostZip got excetpiton " + e.getMessage());
						}
					}
					if (fileInput != null) {
						try {
							fileInput.close();
						} catch (IOException e) {
							logDebug("LeoHttpUtil", "doHttpPostZip got excetpiton " + e.getMessage());
						}
					}
					if (httppostzip != null) {
						httppostzip.disconnect();
					}
				}

			}// end for
			if (!isConnected) {
				retCode = -1;
				logDebug("LeoHttpUtil", "isConnected=" + isConnected);
				callback.onFailure(-1, "NO internet avaliable");
			}

		} else {
			// A missing file is reported as success with a message, and the return value stays 0.
			callback.onSuccess("file does not exist");
		}
		return retCode;
	}

	public static String getMacAddress2(Context mContext) {
		String mac = "null";
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Returns the literal string "null", not a null reference, when Wi-Fi or its MAC is
		// unavailable.
		if (wifi != null && wifi.getConnectionInfo() != null) {
			mac = wifi.getConnectionInfo().getMacAddress();

			if (mac == null) {
				mac = "null";
			}
		}
		return mac;
	}

	/**
	 * The three log helpers print only when LeoAgent's level is at or below the matching
	 * android.util.Log constant. With level DEBUG (3), for example, debug and error messages print
	 * but verbose ones do not.
	 */
	public static void logError(String tag, String msg) {
		if (LeoAgent.getDebugLevel() <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Returns "unknow" for an empty or missing versionName, but null if the package lookup fails.
	 */
	public static String getAppVersion(Context mContext) {
		String appVersion = null;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersion = pi.versionName;
			if (appVersion == null || appVersion.equals("")) {
				appVersion = "unknow";
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {

		}
		return appVersion;
	}

	public static void logDebug(String tag, String msg) {
		if (LeoAgent.getDebugLevel() <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Result is "wifi", "2g" or "3g" when the mobile subtype is in the matching NetworkConstants
	 * list, "mobile:" plus the subtype name for other mobile subtypes, and "none" for no network,
	 * other network types or any exception.
	 */
	public static String getNetworkType(Context _context) {
		String ret;

		try {
			ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				ret = "none";

			} else {
				NetworkInfo active = cm.getActiveNetworkInfo();
				if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
					ret = "wifi";
				} else if (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE) {
					String type = active.getSubtypeName();
					if (containsString(NetworkConstants.legacyNetworkTypes, type)) {
						ret = "2g";
					} else if (containsString(NetworkConstants.radioTechnologies, type)) {
						ret = "3g";
					} else {
						ret = "mobile:" + active.getSubtypeName();
					}
				} else {
					ret = "none";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "none";
		}
		return ret;
	}

	public static void logVerbose(String tag, String msg) {
		if (LeoAgent.getDebugLevel() <= Log.VERBOSE) {
			Log.v(tag, msg);
		}

	}

	public static String getOperator(Context mContext) {
		String model = "null";
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (FileUtil.isNotBlank(mTelephonyManager.getSimOperatorName()) || FileUtil.isNotBlank(mTelephonyManager.getSimOperator())) {
				model = mTelephonyManager.getSimOperatorName().replace("\"", "") + "_" + mTelephonyManager.getSimOperator().replace("\"", "");
			} else {
				model = "null";
			}
		} catch (Exception e) {
		}
		return model;

	}

	/**
	 * False when there is no ConnectivityManager or no active network; a null context throws to
	 * the caller.
	 */
	public static boolean isNetworkConnected(final Context context) {
		final ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netinfo = cmanager == null ? null : cmanager.getActiveNetworkInfo();
		return netinfo != null && netinfo.isConnected();
	}

	public static boolean isWifiConnected(Context _context) {
		boolean ret = false;
		try {
			ConnectivityManager mConnMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr == null) {

				ret = false;
			} else {
				NetworkInfo activeNetInfo = mConnMgr.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					ret = true;
				} else {

					ret = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Unlike isNetworkConnected, an exception here returns true, so callers go ahead as if online.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Exception ignore) {
		}
		return true;
	}

	/**
	 * "d" stands in when the SIM has no country ISO; otherwise the ISO is lowercased.
	 */
	public static String getCountryCode(Context mContext) {
		String ret = "";
		String model = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		model = tm.getSimCountryIso();
		if (model == null || model.isEmpty()) {
			ret = "d";
		} else {
			ret = model.toLowerCase();
		}
		return ret;
	}

	public static String getTimeZone() {
		String ret = "GMT+00:00";
		try {
			TimeZone tz = TimeZone.getDefault();
			// Uses the raw offset, so daylight saving time is not included.
			int offSetInSecond = tz.getRawOffset() / 1000;
			String prefix = "GMT";
			prefix += offSetInSecond >= 0 ? "+" : "-";
			// Example: an offset of -19800 seconds gives prefix "GMT-", then 19800 seconds gives
			// h=5 and m=30, for "GMT-05:30". A zero offset takes the "+" sign.
			offSetInSecond = offSetInSecond > 0 ? offSetInSecond : -offSetInSecond;
			int h = offSetInSecond / 3600;
			int m = offSetInSecond / 60 % 60;
			ret = prefix + String.format("%02d", h) + ":" + String.format("%02d", m);
		} catch (Exception e) {

		}
		return ret;

	}

	public final String getSessionId() {
		// The id is the header string the event builder produces.
		return this.dataCenter.buildHeader();
	}

	/**
	 * Creates the update manager, binds the UI helper and starts update checks.
	 * 
	 * @param helper
	 *            UI helper bound to the update manager
	 */
	public final void initUpdateEngine2(final IUIHelper helper, boolean autocheck) {
		try {
			long startTime = System.currentTimeMillis();
			// The steps run in this order and stop at the first exception. updateManager is
			// assigned first, so it can be non-null even when a later step failed and only a log
			// entry shows it.
			updateManager = UpdateManager.getInstance(this);
			updateManager.bindUI(helper);
			updateManager.setAutoCheck(autocheck);
			updateManager.start();
			updateManager.resistReceiver();
			updateManager.checkUpdate4Hours();
			logDebug("INIT_TIME", "UpdateManager time cost = " + (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			logError("LeoTracker", "exception in initUpdateEngine()");
			e.printStackTrace();
		}

	}

	public final void collectEvent(String eventId) {
		// The event id goes to the cache through appendCached, while collectLog uses appendPeriod.
		this.eventCollector.appendCached(eventId);
	}

	protected final void sendEvent(String eventId, String label) {
		// The event is built from the id and label and then dispatched with kind 2; reportLaunch
		// instead queues kind 0 with the device info and the current epoch day.
		String event = this.dataCenter.buildCustomEvent(eventId, label);
		FileUtil.getEpochDay();
		this.sender.dispatchEvent(eventId, 2, event);
	}

	public final void collectLog(String content) {
		this.eventCollector.appendPeriod(content);
	}

	public final boolean isForceUpdate() {
		// Both update queries return false until initUpdateEngine2 has created the manager.
		return this.updateManager != null ? this.updateManager.checkForceUpdate() : false;
	}

	public final boolean isUpdateAvailable() {
		return this.updateManager != null ? this.updateManager.isUpdateAvailable() : false;
	}

	public final String getConfigValue() {
		// Returns whatever domain the SDK configuration reports as best.
		return this.eventGenerator.getBestDomain();
	}

	public final String getAppVersionName() {
		String appVersion = "";
		try {
			// On a failed lookup this logs an error and returns an empty string, and
			// getAppVersionCode returns 0.
			PackageInfo pi = this._context.getPackageManager().getPackageInfo(this._context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersion = pi.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			logError("LeoTracker", "no app version found in AndroidManifest.xml, please check!");
		}
		return appVersion;
	}

	public final int getAppVersionCode() {
		int appVersion = 0;
		try {
			PackageInfo pi = this._context.getPackageManager().getPackageInfo(this._context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersion = pi.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			logError("LeoTracker", "no app version code found in AndroidManifest.xml, please check!");
		}
		return appVersion;
	}

	public final String getApp() {
		return this.app;
	}

	public final String getMarket() {
		return this.market;
	}

	/**
	 * check update via v2 implementation
	 */
	public final void checkUpdate2() {
		try {
			// The exception thrown here is caught just below and only logged, so calling this
			// before initUpdateEngine2 does nothing.
			if (updateManager == null) {
				throw new RuntimeException("mUpdateManager is null, did you call initUpdateManager()?");
			}
			this.updateManager.checkUpdate(true);
		} catch (Exception e) {
			logError("LeoTracker", "exception in checkUpdate()");
		}
	}

	public final UpdateManager getUpdateManager() {
		// Unlike checkUpdate2, this throws the RuntimeException to the caller when
		// initUpdateEngine2 has not run.
		if (updateManager == null) {
			throw new RuntimeException("mUpdateManager is null, did you call initUpdateManager()?");
		}
		return this.updateManager;
	}

	public final EventGenerator getDataCenter() {
		return this.dataCenter;
	}

	public final EventCollector getEventSender() {
		return this.sender;
	}

	public final SdkPreferences getConfiguration() {
		return this.configuration;
	}

	public final SdkConfiguration getEventGenerator() {
		return this.eventGenerator;
	}

	public final Context getContext() {
		return this._context;
	}

	protected final void onResume() {
		// Activity hooks: resume runs the launch checker's check, and pause records the hide time
		// through recordHide.
		this.lifecycle.check();
	}

	protected final void onPause() {
		this.lifecycle.recordHide();
	}

	protected final void reportLaunch() {
		this.sender.addEvent(0, this.dataCenter.buildDeviceInfo(), FileUtil.getEpochDay());
	}

}
