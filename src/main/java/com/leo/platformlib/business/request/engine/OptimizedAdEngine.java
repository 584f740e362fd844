/*
 * Wraps a BaseEngine so that its requests go through OptimizedAdLoader's bookkeeping. The
 * constructor hands the ad position, the wrapped engine's key and the floor value to the parent.
 * loadAd records each request and then delegates to the engine, choosing the overload by whether
 * the engine needs an activity context.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;

import com.leo.platformlib.business.request.optimize.OptimizedAdLoader;
import com.leo.platformlib.entity.AdTypeObject;

/**
 * 包名:     com.leo.platformlib.business.request.engine
 * 文件描述: 执行优化器的广告实例类
 */
public class OptimizedAdEngine extends OptimizedAdLoader{
    private BaseEngine engine;
    public OptimizedAdEngine(BaseEngine baseEngine, String adPosId, double floor) {
        super(adPosId, baseEngine.engineKey, floor);
        this.engine = baseEngine;
    }

    public BaseNativeAd loadAd(Context context, String adPosId, AdTypeObject typeObject, NativeAdEngineListener listener) {
        // The request is recorded before any delegation, so it is counted even when the engine
        // returns nothing useful.
        recordRequest();
        // A context-requiring engine gets the caller's context; if that context is null, the code
        // falls through to the context-free overload below.
        if(engine.needActivityContext()){
            if(context != null){
                return engine.loadAd(context, adPosId, typeObject, listener);
            }
        }
        return engine.loadAd(adPosId, typeObject, listener);
    }

    @Override
    public String toString() {
        return "OptimizedAdEngine{" +
                "ad source=" + (engine != null? engine.engineKey: "") +
                "} " + super.toString();
    }
}
