/*
 * Builds the JSON body of a real-time bidding request. createBidRequest assembles a top-level
 * object from one impression, the app description, the device details and an empty user object,
 * each made by its own static factory. Every factory catches JSONException internally and returns
 * what it had filled so far, so a failing field leaves the later keys of that object absent
 * instead of throwing. No state is kept between calls; each call reads fresh values from
 * DeviceInfoUtil and AdConfigStore.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.text.TextUtils;

import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.config.Constants;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTB竞价请求Json数据构造器
 */
public class BidRequestBuilder {
	
	
	/**
	 * 单个广告位对象
	 */
	public static JSONObject createImp() {
		JSONObject imp = new JSONObject();
		try {
			// A random UUID with its dashes removed gives a 32-character hex id that is new on
			// every call.
			imp.put("id", UUID.randomUUID().toString().replace("-", ""));
			imp.put("native", "");
			imp.put("instl", 5);
			imp.put("tagid", "b831ace010c65f65a7462113d9713dd4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imp;
	}
	
	/**
	 * 应用信息对象
	 * @param context
	 */
	public static JSONObject createApp(Context context) {
		JSONObject app = new JSONObject();
		try {
			app.put("id", DeviceInfoUtil.getPackageName(context)); // 应用id
			app.put("name", DeviceInfoUtil.getAppName(context)); // 应用名称
			app.put("ver", DeviceInfoUtil.getAppVersionName(context)); // 应用版本号
			app.put("bundle", DeviceInfoUtil.getPackageName(context)); // bundle id
			// The channel key is written only when the stored channel is non-null and non-empty,
			// so the app object may lack it entirely.
			String channel = AdConfigStore.getChannel();
			if(!TextUtils.isEmpty(channel)) {
				app.put("channel", channel); // 渠道
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return app;
	}
	
	/**
	 * 设备信息对象
	 * @param context
	 */
	public static JSONObject createDevice(Context context) {
		JSONObject device = new JSONObject();
		try {
			device.put("dnt", 0);
			device.put("ua", DeviceInfoUtil.getUserAgent()); // 用户代理字符串
			device.put("ip", DeviceInfoUtil.getLocalIpAddress()); // 设备ip
			JSONObject geo = new JSONObject();    // 地理位置信息
			// The returned array must hold at least two values: latitude at index 0 and longitude
			// at index 1.
			double[] locations = DeviceInfoUtil.getLocation(context);
			geo.put("lat", locations[0]); // 纬度
			geo.put("lon", locations[1]); // 经度
			geo.put("country", DeviceInfoUtil.getSimCountryCode(context)); // 国家
			device.put("geo", geo); // 地理位置信息
			
			device.put("did", DeviceInfoUtil.getEmptyString(context)); // 设备id
			device.put("dpid", DeviceInfoUtil.getAndroidId(context)); // Android ID
			device.put("mac", DeviceInfoUtil.getMacAddress3(context)); // mac地址
			device.put("carrier", DeviceInfoUtil.getSimOperator2(context)); // 运营商 ID
			device.put("language", DeviceInfoUtil.getLanguage2()); // 语言
			device.put("make", DeviceInfoUtil.getBrand()); // 设备制造商
			device.put("model", DeviceInfoUtil.getModel()); // 手机型号
			device.put("os", DeviceInfoUtil.getDeviceId()); // 手机系统
			device.put("osv", DeviceInfoUtil.getOsVersion()); // 系统版本号
			device.put("connectiontype", DeviceInfoUtil.getNetworkType(context)); // 联网类型
			
			device.put("devicetype", Constants.DEVICE_TYPE); // 设备类型
			device.put("s_density", DeviceInfoUtil.getDensity(context)); // 像素密度
			
			// getInt throws JSONException if "x" or "y" is missing or not numeric; the catch below
			// then skips orientation and gadid, leaving them out of the device object.
			JSONObject screenSize = DeviceInfoUtil.getScreenSize(context);
			device.put("sw", screenSize.getInt("x")); // 屏幕尺寸(横向)
			device.put("sh", screenSize.getInt("y")); // 屏幕尺寸(纵向)
			
			device.put("orientation", DeviceInfoUtil.getOrientation(context)); // 屏幕方向
			device.put("gadid", DeviceInfoUtil.getGoogleAdvertisingId(context)); // GAID
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return device;
	}
	
	/**
	 * 用户信息对象
	 */
	public static JSONObject createUser(Context context) {
		// Returns an empty object, so the request still carries a "user" key with no fields.
		JSONObject user = new JSONObject();
		return user;
	}
	
	/**
	 * 创建RTB竞价请求对象
	 */
	public static JSONObject createBidRequest(Context context) {
		JSONObject bidRequest = new JSONObject();
		
		try {
			bidRequest.put("id", UUID.randomUUID().toString().replace("-", "")); // 每次请求生成一个唯一的ID
			
			// The impression list wraps a single createImp result, whose random id is separate
			// from the request id.
			JSONArray impporession = new JSONArray();
			impporession.put(createImp()); // 当前只有一个广告位
			bidRequest.put("imp", impporession);
			
			bidRequest.put("app", createApp(context)); // 应用信息
			bidRequest.put("device", createDevice(context)); // 设备信息对象
			bidRequest.put("user", createUser(context)); // 用户信息对象
			
			bidRequest.put("tmax", 300); // 等待竞标的最大时间
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bidRequest;
	}
}
