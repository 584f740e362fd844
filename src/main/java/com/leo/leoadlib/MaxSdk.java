/*
 * Holds the process-wide ad SDK singleton. init builds it once from the application context, which
 * starts a daily config refresh check and an advertising-id lookup. getInstance and getMaxSdk
 * throw until init has run. fetchAd turns a request into a bid-request JSON body and posts it
 * through the shared NetworkAgent, whose tasks call back the listener; report sends a GET through
 * the same agent. Fetch params and the user agent are built on first use and cached on the
 * instance.
 */
package com.leo.leoadlib;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.leo.leoadlib.net.NetworkAgent;
import com.leo.leoadlib.net.ResponseListener;
import com.leo.leoadlib.util.AdParamsBuilder;
import com.leo.leoadlib.util.DeviceInfo;
import com.leo.leoadlib.util.Logger;
import com.leo.leoadlib.model.bidrequest.AdRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxSdk {

	/**
	 * Holds the application context passed in by init, shared statically with the rest of the SDK.
	 */
	public static Context mContext;
	private static int debugLevel = 3;
	private static MaxSdk instance;
	public static final int ERR_OK = 0;
	private NetworkAgent networkAgent;
	private String appKey;
	private String channel;
	 private Handler mainHandler;
	private String advertisingId;
	private JSONObject adFetchParam;
	private String locale = "";
	private String userAgent;
	
	private MaxSdk(final Context context, String key, String id) {
		MaxSdk.mContext = context;
	    this.appKey = key;
	    this.networkAgent = NetworkAgent.getInstance();
	    this.mainHandler = new Handler();
	    
	    ConfigRefresher helper = new ConfigRefresher(mContext, id);
	    helper.refreshIfDue();
	    
	    // Starts a fresh lookup only when no cached id exists; the result is not stored on this
	    // instance here.
	    String advertisingId = DeviceInfo.cachedAdvertisingId;
	    if (TextUtils.isEmpty(advertisingId)) {
	      DeviceInfo.fetchAdvertisingId(mContext);
	    }
	}
	
	public static int getDebugLevel() {
	    return debugLevel;
	}
	
	public synchronized static MaxSdk getInstance() {
		if (instance == null) {
			throw new RuntimeException(
					"Call init() with application context first!");
		}
		return instance;
	}
	
	public static MaxSdk getMaxSdk() {
        if (instance == null) throw new IllegalStateException("please init the max sdk first"); {
          return instance;
        }
    }
	
	public static void init(Context context, String key, String id) {
	    // Later calls are ignored, so a second init with a different key or id has no effect.
	    if (instance == null) {
	      instance = new MaxSdk(context.getApplicationContext(), key, id);
	    }
	}
	
	public static void init(Context context, String key, String channel, String id) {
	    init(context, key, id);
	    // A null or empty channel leaves any earlier channel in place.
	    if ((channel != null) && (!"".equals(channel))) {
	      instance.channel = channel;
	    }
	}
	
	public static void setDebugLevel(int level) {
	    debugLevel = level;
	}
	
	public void asyncFetchAdverstingId() {
	    this.advertisingId = DeviceInfo.fetchAdvertisingId(mContext);
	}
	
	public void fetchAd(AdRequestBase request, boolean isSmartNetwork, ResponseListener listener) {
	    if (listener == null) {
	      throw new RuntimeException("Should not fetch Ad with null listener");
	    }
	    // Only this path sends anything; with isSmartNetwork true the listener is never called.
	    if (!isSmartNetwork) {
	      final JSONObject req = request.buildBidRequest(mContext);
	      Logger.i("MaxSdk", req.toString());
	      try {
	        // placementId serves as the endpoint, and an empty one falls back to the built-in
	        // request endpoint.
	        String url = request.placementId;
	        if (TextUtils.isEmpty(url)) {
	          url = "http://api.ads.example/req";
	        }
	        networkAgent.postWithCallback(url, req.toString().getBytes(), true, false, listener);
	      } catch (Exception e) {
	        listener.onFailure(3);
	        Logger.e("MaxSdk", "fetchAd error");
	      }
	    }
	}
	
	public JSONObject getAdFetchParam()  {
	    // Built once; if building throws JSONException the field stays null, so null is returned
	    // and the next call tries again.
	    if (this.adFetchParam == null) {
	      try {
	        this.adFetchParam = AdParamsBuilder.build(mContext);
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }
	    }
	    return this.adFetchParam;
    }
	
	public String getAdvertistingId() {
	    return this.advertisingId;
	}
	
	public String getChannel() {
	    return this.channel;
	}
	
	public String getLocale() {
	    return this.locale;
	}
	
	public String getUserAgent() {
	    // Prefers the cached value, then the http.agent system property; the hard-coded fallback
	    // is not cached, so the property is read again on each call until it is set.
	    if (this.userAgent != null) {
	      return this.userAgent;
	    }
	    this.userAgent = System.getProperty("http.agent");
	    if (this.userAgent != null) {
	      return this.userAgent;
	    }
	    return "Mozilla/5.0 (Windows; U; Windows NT 5.2) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.2.149.27 Safari/525.13";
	}
	
	public void report(String url) {
	    this.networkAgent.getAsync(url, new ReportCallback(this));
	}
	
	public void runOnUiThread(Runnable r) {
	    // mainHandler was created with new Handler() in the constructor, so it posts to the looper
	    // of the thread that ran init.
	    this.mainHandler.post(r);
	}
	
	public void setLocale(String locale) {
	    this.locale = locale;
	}
}
