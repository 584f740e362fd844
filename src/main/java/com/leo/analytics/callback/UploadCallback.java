/*
 * Result hooks for a file upload: the response on success, or the code and response on failure.
 */
package com.leo.analytics.callback;

/**
 * 上传数据接口回调
 */
public abstract class UploadCallback {

    public abstract void onSuccess(String res);


    public abstract void onFailure(int code, String res);

}
