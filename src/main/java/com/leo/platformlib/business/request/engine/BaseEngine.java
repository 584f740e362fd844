/*
 * Base class for ad engines: every method has a no-op default, and loadAd returns null unless a
 * subclass overrides the slot-based overload. engineKey is fixed at construction and names the
 * engine in failure callbacks. Ad sets maxWait and placementId from the slot's source config
 * before loading.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.view.View;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.entity.AdTypeObject;

import java.lang.ref.WeakReference;

public class BaseEngine {

    /**
     * 参数错误
     */
    public final static int ERR_PARAMS_NULL = -1000;
    /**
     * Engine内部发生错误
     */
    public final static int ERR_FAIL = -1001;
    /**
     * 返回的数据为NULL
     */
    public final static int ERR_RESULT_NULL = -1002;
    public final static int ERR_UNITID_NULL = -1003;

    /**
     * 广告申请超时
     */
    public final static int ERR_TIME_OUT = -1004;
    public final static String MAP_KEY_TOKEN = "token";
    public final static String MAP_KEY_ENGINE = "engine";
    /**
     * Starts out holding null, so the context is null until the context overload of loadAd runs;
     * the weak reference does not keep a Context alive.
     */
    protected WeakReference<Context> mContextRef = new WeakReference<>(null);
    protected String placementId;
    protected Campaign mCampaign;
    protected String MAP_KEY_TYPE = "type";
    protected String MAP_KEY_SOURCE = "source";
    protected String MAP_ACTION_REQUEST = "request";
    protected String MAP_ACTION_IMP = "imp";
    protected String MAP_ACTION_CLICK = "click";
    /**
     * Milliseconds; Ad uses it as the delay of its timer after starting this engine's load.
     */
    public long maxWait;
    public final String engineKey ;

    public BaseEngine(String key) {
        engineKey = key;
    }


    public BaseNativeAd loadAd(String slot, AdTypeObject adTypeObject, NativeAdEngineListener listener) {
        return null;
    }
    /**
     * The context is stored before delegating, so the slot-based overload can read it.
     */
    public BaseNativeAd loadAd(Context context, String slot, AdTypeObject adTypeObject, NativeAdEngineListener listener) {
        mContextRef = new WeakReference<>(context);
        return loadAd(slot, adTypeObject, listener);
    }

    public boolean needActivityContext() {
        return false;
    }
    public void registerView(View clickAnchor) {

    }
    /**
     * The campaign is stored before the single-argument registerView runs, so an override of that
     * method can use it.
     */
    public void registerView(View clickAnchor, Campaign campaign) {
        mCampaign = campaign;
        registerView(clickAnchor);
    }

    public void releaseAd(String slot) {

    }
}
