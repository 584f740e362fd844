/*
 * Sends one batch of click JSON in the background and turns the outcome into a code handled in
 * onPostExecute. 0 means accepted, -10001 schedules a retry through RetryRunnable after 5 s, and
 * -10000 gives up and releases the batch. The task carries its retry count unchanged, and
 * RetryRunnable decrements it. On success the sent events are removed from the manager's list and
 * the list is saved again.
 */
package com.leo.push;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.leo.push.util.PushLog;

/**
 * 异步发送Post有限重试列表
 */
final class PostTask extends AsyncTask<Void, Void, Integer> {
    /**
     * 本次发送的PushId
     */
    final ArrayList pushIds;
    final ClickEventManager owner;
    /**
     * 本次发送的json
     */
    final JSONArray events;
    /**
     * 还能重试的剩余次数
     */
    final int retryCount;

    public PostTask(ClickEventManager owner, ArrayList pushIds,
            JSONArray events, int retry) {
        this.owner = owner;
        this.pushIds = pushIds;
        this.events = events;
        this.retryCount = retry;
    }

    @Override
    protected Integer doInBackground(Void... notused) {
        return doPost();
    }

    /**
     * A 200 response with a JSON body counts as success even when field a is 0. In that case the
     * server code in b is only logged, and only a missing b turns the result into a retry.
     */
    private Integer doPost() {
        Integer errorCode = 0;
        // 发送的网址
        String postUrl = "https://feedback.push.example/pull/feedback";
        // 作为参数发送的json
        String jsonParams = events.toString();
        PushLog.logDebug(ClickEventManager.TAG, " do post json params " + jsonParams);
        //初始化output
        StringEntity output = null;
        try {
            output = new StringEntity(jsonParams);
            output.setContentEncoding("UTF-8");
            output.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            PushLog.logError(ClickEventManager.TAG, "prepare json params", e);
            // Returns before any network call, so onPostExecute releases the batch instead of
            // retrying it.
            return -10000;
        }
        
        //build post
        HttpPost httpPost = new HttpPost(postUrl);
        BufferedReader bufferedReader = null;
        //进行post
        try {
            httpPost.setEntity(output);
            //执行post
            HttpResponse response = owner.httpClient.execute(httpPost);
            //接收post的结果
            int statusCode = response.getStatusLine().getStatusCode();
            PushLog.logDebug(ClickEventManager.TAG, "ExcutePostTask statusCode = " + statusCode);
            if (statusCode == 200) {// 完成
                InputStream in = AndroidHttpClient.getUngzippedContent(response.getEntity());
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                // 读取返回得到的数据
                StringBuilder builder = new StringBuilder();
                String result = null;
                while ((result = bufferedReader.readLine()) != null) {
                    builder.append(result);
                }
                JSONObject json = new JSONObject(builder.toString());
                if (json.getInt("a") == 0) {
                    try {
                        int errCode = json.getInt("b");
                        PushLog.logError(ClickEventManager.TAG, "get error code from server : " + errCode);
                    } catch (JSONException e) {
                        PushLog.logError(ClickEventManager.TAG, "ExcutePostTask get error code from resp", e);
                        errorCode = -10001;
                    }
                }
            } else {//返回码不是200，这里判断是重试还是失败
                // Non-200 statuses from 201 to 207 retry, and every other status gives up. For
                // example, 204 gives -10001 and a retry, while 503 gives -10000 and a release.
                if(statusCode >= 200 && statusCode <= 207){
                    //200-207范围的返回码
                    errorCode = -10001;//返回重试
                }else{
                    errorCode = -10000;//返回不重试
                }
            }
        } catch (IOException e) {
            // post点击异常
            PushLog.logError(ClickEventManager.TAG, "ExcutePostTask", e);
            // IO failures are retried, and these include hitting the 30 s connection timeout.
            errorCode = -10001;
        } catch (JSONException e) {
            // post成功但是返回的json格式错误，这里重试一次
            PushLog.logError(ClickEventManager.TAG, "ExcutePostTask", e);
            errorCode = -10001;
        } finally {// 关闭请求
            // Abort frees the request's connection in the shared client whether or not the body
            // was read.
            httpPost.abort();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    PushLog.logError(ClickEventManager.TAG, "bufferedReader.close()", e);
                }
            }
        }
        return errorCode;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        super.onPostExecute(errorCode);
        // Removes the first queued event for each sent id. An id already evicted by the 10 item
        // limit is not found and is skipped. The removed events need no release because they leave
        // the list.
        if (errorCode == 0) {//发送成功
            // 成功后从ClickEventManager的列表中删除，然后保存到preference
            boolean needToSave = false;
            for (Iterator idIterator = pushIds.iterator(); idIterator
                    .hasNext();) {
                //待发送的PushId列表
                String pushId = (String) idIterator.next();
                for (Iterator iterator = owner.events.iterator(); iterator.hasNext();) {
                    //遍历所有发送成功的PushId
                    if (((ClickEvent) iterator.next()).getPushId()
                            .equals(pushId)) {
                        iterator.remove();
                        needToSave = true;
                        break;
                    }
                }
            }
            if (needToSave) {
                //重新保存Preference
                owner.saveToPrefs();
            }
        } else if( errorCode == -10001){//返回值为-10001,失败重试
            PushLog.logDebug(ClickEventManager.TAG ," post push id : "+pushIds.toString() + " do next retry ");
            // The retry is posted on the manager's Handler, and this task's retryCount is left as
            // is.
            owner.handler.postDelayed(new RetryRunnable(this), 5000);//5秒后重试
        } else if( errorCode == -10000){//返回值为-10000,失败不需要重试
            //消去整个列表的引用
            owner.releasePushIds(pushIds);
        }
    }
}
