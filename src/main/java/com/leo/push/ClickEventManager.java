/*
 * Queues click events, saves them to the default SharedPreferences as one JSON array, and uploads
 * them in batches through PostTask. recordClick adds, saves and posts; loadFromPrefs restores the
 * saved list and flush-posts it. Each upload acquires the events it sends. A success removes them,
 * while a failure or used-up retries only releases them, so a later post picks them up again.
 * recordClick and flushEvents assert the main thread, and the list is otherwise changed in
 * PostTask.onPostExecute, not in the background post.
 */
package com.leo.push;

import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

public class ClickEventManager {
    private PushService service;
    /**
     * Created in the constructor, so delayed retries run on that thread's looper.
     */
    Handler handler;
    AndroidHttpClient httpClient;
    /**
     * 暂存的需要发送给服务器的事件列表
     */
    ArrayList events;
    static final String TAG = ClickEventManager.class.getSimpleName();

    public ClickEventManager(PushService ps) {
        service = ps;
        events = new ArrayList();
        handler = new Handler();
        // One client is shared by every PostTask this manager starts, with a 30000 ms (30 s)
        // connection timeout.
        httpClient = AndroidHttpClient.newInstance(ps.getPackageName());
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
    }

    /**
     * With noDuplicate set, a pushId that is already queued makes the new event be dropped and the
     * older one kept. When 10 events are held, the one at index 0 is evicted whatever its
     * reference count.
     */
    private void addEvent(ClickEvent event, boolean noDuplicate) {
        if (noDuplicate) {
            for (Iterator i = this.events.iterator(); i.hasNext();) {
                if (((ClickEvent)i.next()).getPushId().equals(event.getPushId())){
                    //该事件已经存在，后不重复添加
                    return;
                }
            }
        }
        if(events.size() == 10){
            //最多存储10个，这里先进先出
            events.remove(0);
        }
        this.events.add(event);
    }

    /**
     * Releases one reference per id, on the first queued event with that id. Ids that are no
     * longer queued are ignored.
     */
    void releasePushIds(ArrayList pushIds) {
        for (Iterator iterator = pushIds.iterator(); iterator.hasNext();) {
            String pushId = (String)iterator.next();
            for (Iterator iterator1 = events.iterator(); iterator1.hasNext();) {
                ClickEvent event = (ClickEvent)iterator1.next();
                if (event.getPushId().equals(pushId)) {
                    event.release();
                    break;
                }
            }
        }

    }

    /**
     * postPendingEvents starts with 5, and each RetryRunnable calls back with one less. So the
     * counts 5, 4, 3, 2 and 1 each post, and 0 only releases. Being offline at any step also
     * releases without posting, and the events stay queued for the next post.
     */
    void postWithRetry(ArrayList pushIds, JSONArray events, int retryCount) {
        if (DeviceUtils.isNetworkConnected(service)) {
            if(retryCount == 0){//没有任何重试次数，释放
                PushLog.logDebug(TAG ," post push id : "+pushIds.toString() + "failed for retry max times");
                releasePushIds(pushIds);
            }else{
                new PostTask(this, pushIds, events, retryCount).execute(new Void[0]);//去异步发送
            }
        }else{
            PushLog.logDebug(TAG ," post push id : "+pushIds.toString() + "failed for no network");
            releasePushIds(pushIds);//没有网络连接的时候直接取消对他们的引用，下次来网络的时候在发送。
        }
    }

    /**
     * A non-flush post sends only events that no upload is holding, so a call made while a batch
     * is in flight does not resend it. A flush sends every event and acquires each again. Nothing
     * is sent or acquired while offline.
     */
    private void postPendingEvents(boolean isFlush) {
        JSONArray events = new JSONArray();//发送的消息是JSON封装的
        ArrayList postedIds = new ArrayList();
        boolean needSaveToSharedPree = false;//是否需要把记录存储到Pre
        if (DeviceUtils.isNetworkConnected(service)) {
            Iterator eventItr = this.events.iterator();
            while (eventItr.hasNext()) {
                ClickEvent event = (ClickEvent)eventItr.next();
                if (isFlush || !event.isInUse()) {
                    JSONObject json = event.toPostJson();
                    if (json != null) {
                        event.acquire();//在post的过程中，不要给列表中移除
                        events.put(json);
                        postedIds.add(event.getPushId());//要post的pushId，用于失败的接收到服务器端的fail，
                                                        //和服务器端返回0的时候，从列表中删除
                    } else {
                        // An event whose post JSON cannot be built is dropped through the
                        // iterator, and the saved copy is rewritten below.
                        eventItr.remove();
                        needSaveToSharedPree = true;
                    }
                }
            }
        }

        if (needSaveToSharedPree) {
            saveToPrefs();
        }
        if (postedIds.size() > 0){
            postWithRetry(postedIds, events, 5);//最多重试5次
        }
    }

    /**
     * Writes the whole list, including events in flight, so they survive a restart. commit writes
     * synchronously on the calling thread.
     */
    final void saveToPrefs() {
        //前提是events里的元素不能太多，否则CPU一直在忙着处理save的事件
        JSONArray jsons = new JSONArray();
        for(Iterator i = events.iterator();i.hasNext();){
            ClickEvent event = (ClickEvent)i.next();
            JSONObject json = event.toJson();
            if(json != null){
                jsons.put(json);
            }
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(service);
        pref.edit().putString("leo_push_stat_event_to_post",jsons.toString()).commit();
    }

    /**
     * A saved string that fails to parse aborts the whole restore, while a single bad entry is
     * only skipped. Entries are added without a duplicate check and are still subject to the 10
     * item limit.
     */
    public final void loadFromPrefs() {
        //也仅仅适合events内元素不多的情况
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(service);
        String s = pref.getString("leo_push_stat_event_to_post", "[]");
        JSONArray jsons = null;
        try {
            jsons = new JSONArray(s);
        } catch (JSONException e) {
            PushLog.logError(TAG, "initFromPref", e);
            return;
        }
        for(int i = 0,len = jsons.length();i<len;i++){
            ClickEvent event = null;
            JSONObject json = null;
            try {
                json = jsons.getJSONObject(i);
                event = new ClickEvent(service,json);
            } catch (JSONException e) {
                PushLog.logError(TAG, "initFromPref", e);
                continue;
            }
            this.addEvent(event, false);
        }
        // Flush sends every restored event at once.
        this.postPendingEvents(true);
    }

    /**
     * 记录点击
     */
    public final void recordClick(String pushId, String msg_type,
            int clickStatus, int source) {
        CloudPushHelper.assertMainThread();
        PushLog.logDebug(TAG, "newClickEvent: id:" + pushId + " category:"
                + msg_type + " clickStatus:" + clickStatus + " source:"
                + source);
        ClickEvent event = new ClickEvent(service, pushId, msg_type,
                clickStatus, source);
        this.addEvent(event, true);
        // Saves before posting, so the click is kept even if the upload never completes.
        this.saveToPrefs();
        this.postPendingEvents(false);
    }

    public final void flushEvents() {
        CloudPushHelper.assertMainThread();
        this.postPendingEvents(false);
    }

}
