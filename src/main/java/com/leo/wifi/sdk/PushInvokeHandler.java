/*
 * PushInvokeHelper that UpdateState.initPush registers with PushManager. It logs each invoke type
 * and reacts only to "test", whose action is empty. addTimeFilter ignores its argument.
 */
package com.leo.wifi.sdk;

import android.content.Context;
import android.util.Log;

import com.leo.push.data.PushInvokeHelper;

public class PushInvokeHandler implements PushInvokeHelper {

    static PushInvokeHandler instance = null;

    private Context context = null;

    public PushInvokeHandler(Context context){
        this.context = context;
    }

    /**
     * Lazy singleton without synchronisation. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static PushInvokeHandler getInstance(Context context){
        if(instance == null){
            instance = new PushInvokeHandler(context);
        }
        return instance;
    }

    @Override
    public void onInvoke(String s) {
        Log.d("PushInvoke", "type is : " + s);
        if (s.equals("test")) {
            runTestAction();

        }
    }

    @Override
    public void addTimeFilter(String url) {
    }


    private void runTestAction() {
    }
}
