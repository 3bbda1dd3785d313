/*
 * Receives Baidu push SDK callbacks and turns two of them into game actions. A successful bind
 * hands the app id, user id and channel id to CustomGameActivity. A pass-through message is parsed
 * as JSON and forwarded to NotificationUtils.onMessageImpl, which decides whether to show an alert
 * activity, a notification or nothing. The notification arrival and click callbacks log and read
 * their custom content, and the tag and unbind callbacks only log their results. No callback here
 * keeps state between calls; each one works only from the arguments the SDK passes in.
 */
package com.minelor.engine.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.minelor.reignofwar.CustomGameActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // Logged on every bind, success or not; on failure appid, userId and channelId are null
        // and appear as the text "null" in this line.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        // 绑定成功后，把绑定信息交给游戏注册
        if (errorCode == 0) {
            // Only a zero error code gets here, so the null ids of a failed bind are never passed
            // on to the game.
            CustomGameActivity.registerBaiduPush(appid, userId, channelId);
        }

    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Custom content that is not valid JSON throws here and is only printed; the
                // message handling below still runs, because it sits in its own try block.
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    String myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The message body must itself be a JSON object. Each known field is copied into an Intent
        // extra, and the PUSH_KEY constants hold exactly these JSON key names. For example, a body
        // with only "message" and "push_type" yields just those two extras, so onMessageImpl reads
        // url, sound and need_alert as null.
        try {
            final Intent intent = new Intent();
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("message"))
                intent.putExtra(NotificationUtils.PUSH_KEY_MESSAGE,
                        jsonObject.getString("message"));
            if (jsonObject.has("project"))
                intent.putExtra(NotificationUtils.PUSH_KEY_PROJECT,
                        jsonObject.getString("project"));
            if (jsonObject.has("url"))
                intent.putExtra(NotificationUtils.PUSH_KEY_URL,
                        jsonObject.getString("url"));
            if (jsonObject.has("sound"))
                intent.putExtra(NotificationUtils.PUSH_KEY_SOUND,
                        jsonObject.getString("sound"));
            if (jsonObject.has("need_alert"))
                intent.putExtra(NotificationUtils.PUSH_KEY_NEED_ALERT,
                        jsonObject.getString("need_alert"));
            if (jsonObject.has("push_type"))
                intent.putExtra(NotificationUtils.PUSH_KEY_TYPE,
                        jsonObject.getString("push_type"));

            // The receiver's context serves as both the launching context and the system-service
            // context; onMessageImpl checks the top task before showing anything.
            NotificationUtils.onMessageImpl(context, context, intent);

        } catch (JSONException e) {
            // A body that is not a JSON object ends here, so nothing is shown and only the log
            // records it.
            Log.d(TAG, "got ex when create intent,  ");
            e.printStackTrace();
        }
    }

    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Same custom-content reading as in onMessage; a parse failure is printed and the
                // callback returns normally.
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    String myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Tapping the notification ends with this log and parse; this method starts no
                // activity itself.
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    String myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs. A zero code means some tags succeeded, so failTags can still be non-empty,
        // and both lists are printed.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs, with the same zero-means-partial-success rule as onSetTags.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        // Only logs; requestId is not part of this line.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Only logs; nothing is passed to CustomGameActivity when the binding ends.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }
}
