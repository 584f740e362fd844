package com.leo.push;

import android.content.Context;

import com.leo.push.data.PushInvokeHelper;

/**
 * 
 * 应用入口
 * 
 */
public class PushManager{
	
    /**
     * 优先选择PUSH模式
     */
    public static final String PREFER_MODE_PUSH = "0";
    /**
     * 优先选择PULL模式
     */
    public static final String PREFER_MODE_PULL = "1";
    /**
     * 默认模式
     */
    public static final String PREFER_MODE_DEFAULT = "";
	
	private Context context;
	private String preferMode = PREFER_MODE_DEFAULT;
	private static PushManager instance;
	/**
	 * UI层与push sdk层交互的接口
	 */
	private static PushInvokeHelper uiHelper;
    
	/**
	 * 
	 * PushManager类的构造器，请使用getInstance(Context context)进行实例化
	 * 
	 * @param context 有效的应用环境上下文
	 */
	private PushManager(Context context) {
		// The instance keeps the caller's context, but CloudPushHelper gets the application
		// context.
		this.context = context;
		CloudPushHelper.init(this.context.getApplicationContext());
	}
    
    /**
     * 得到PushManager的实例
     *
	 * @param context 有效的应用环境上下文
     * @return PushManager的实例
     */
	public static PushManager getInstance(Context context){
		// Not synchronized. The first context passed is kept for the life of the instance, and
		// later ones are ignored.
		if (instance == null) {
			instance = new PushManager(context);
		}
		return instance;
	}

    /**
     * 获取PUSH优先模式
     *
     * @return PUSH优先模式
     */
	public  String getPreferMode() {
        return preferMode;
    }
	
	/**
	 * 获取PushInvokeHelper实例
	 *
	 * @return  PushInvokeHelper实例
	 */
	public PushInvokeHelper getUiHelper() {
		return uiHelper;
	}

    /**
     * 记录最近一次显示的时间
     */
    public void markLastShowTime() {
        CloudPushHelper.saveLastShowTime();
    }
	
	/**
     * 注册统计回调接口。{@link com.leo.push.IPushStatHelper}
     * 
     * @param statHelper 
     */
	public void registerStatHelper(IPushStatHelper statHelper) {
		CloudPushHelper.setStatHelper(statHelper);
	}
    
	/**
	 * 设置日志打印模式
	 * 
	 * @param mode 日志模式
	 */
	public void setDebugLevel(int mode) {
		CloudPushHelper.setPushMode(mode);
	}
	
	/**
	 * Forwards the value to CloudPushHelper.setStatSwitch.
	 */
	public void setIcon(int statSwitch) {
		CloudPushHelper.setStatSwitch(statSwitch);
	}
	
    /**
     * 设置push模式
     *
     * @param preferMode PREFER_MODE_DEFAULT, PREFER_MODE_PULL 或 PREFER_MODE_PUSH
     */
	public void setPreferMode(String preferMode) {
		// Stored as given; the value is not checked against the PREFER_MODE constants.
		this.preferMode = preferMode;
	}

    
	/**
	 * 设置UI层与push sdk层交互的接口
	 *
	 * @param uiHelper    PushInvokeHelper
	 */
	public void setUiHelper(PushInvokeHelper uiHelper) {
		// Static, so every caller shares one helper.
		PushManager.uiHelper = uiHelper;
	}
	
	/**
     * 启动推送服务，包名采用当前应用包名
     * 
     * @param appId 
     */
	public void startPush(String appId) {
		// Zero location time, distance and pid mode are the defaults.
		this.startPush(appId, 0, 0, 0);
	}
	
	/**
	 * 启动推送服务，此方法包名采用当前应用包名
	 * 
	 * @param appId
	 * @param locationTime
	 * @param locationDis
	 * @param pidMode
	 */
	public void startPush(String appId, int locationTime, int locationDis,
						  int pidMode) {
		CloudPushHelper.startPushService(context.getPackageName(), appId, locationTime, locationDis, pidMode);
	}
	
	/**
     * 启动推送服务，包名采用手动指定的包名
     * @param pkn
     * @param appId
     * @param locationTime
     * @param locationDis
     * @param pidMode
     */
	public void startPush(String pkn, String appId, int locationTime,
						  int locationDis, int pidMode) {
		CloudPushHelper.startPushService(pkn, appId, locationTime, locationDis, pidMode);
	}
	
	/**
	 * 注销push服务
	 */
	public void stopPush() {
		CloudPushHelper.stopPushService();
	}
}
