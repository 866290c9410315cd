/*
 * Receives push SDK callbacks and reports push activity to a message server with GET requests
 * whose replies are ignored. A new client id is reported with the user's token and device details.
 * Arrival and clicks of SDK notifications, and receipt of pass-through messages, are each reported
 * with a state code. Pass-through payloads go to a main-looper handler, which parses them into
 * MessageContent and, if notifications are enabled, shows one that reopens SuperviseActivity with
 * the raw body. Each report is skipped when there is no user or no token.
 */
package com.didichuxing.supervise.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.torlaren.utils.DeviceUtil;
import com.torlaren.utils.GsonUtil;
import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.mapping.NotificationReportReq;
import com.torlaren.vgt.mapping.NotificationReportResp;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didi.one.login.LoginFacade;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执
 */
public class GetuiIntentService extends GTIntentService {


    /**
     * Extra set to true on intents built for tapped pass-through notifications.
     */
    public static final String EXTRA_FROM_NOTIFICATION_CLICK = "extra_from_notification_click";
    public static final String EXTRA_MESSAGE_CONTENT = "extra_message_content";
    private static final int MSG_MESSAGE_ARRIVED = 0;
    /**
     * Built with the service itself as context, which the handler holds only weakly.
     */
    private UIHandler mUIHandler = new UIHandler(this);

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // A new client id is reported as a binding (clear false); if the id is empty, the one the
        // SDK already holds is used instead.
        reportGetuiInfo(clientid, context, false);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // 透传消息的处理
        String msgBody = new String(msg.getPayload());
        // The body, decoded above with the platform default charset, goes to the main-looper
        // handler, which parses it and posts the notification.
        mUIHandler.obtainMessage(MSG_MESSAGE_ARRIVED, msgBody).sendToTarget();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // State "2" marks the arrival of a notification message; the click callback below sends
        // "4", and notify sends "3" for pass-through receipt.
        reportMsgArrivedOrClicked(msg.getMessageId(), "2");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        reportMsgArrivedOrClicked(msg.getMessageId(), "4");
    }


    /**
     * Sends the push client id with the user token and device details. Nothing is sent when there
     * is no user or no token, or, unless clear is true, no client id from the argument or the SDK;
     * clear true sends an empty cid. The imei, phone, appversion, brand, area_id and uid fields
     * are added only when a value is present.
     */
    public static void reportGetuiInfo(String clientid, Context context, boolean clear) {
        String url;
        // The test switch picks both the endpoint here and the app_type code further down.
        if (LoginFacade.isTestNow()) {
            url = "http://10.95.120.118:8080/server/idcollector/p_cidcollector?";
        } else {
            url = "https://msggate.example/server/idcollector/p_cidcollector?";
        }
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String token = userInfo.token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!clear) {
            if (TextUtils.isEmpty(clientid)) {
                clientid = PushManager.getInstance().getClientid(context);
                if (TextUtils.isEmpty(clientid)) {
                    return;
                }
            }
        } else {
            // 在解除绑定的情况下,cid为空
            clientid = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("cid",clientid);
        String imei = DeviceUtil.getIMEI(context);
        if(!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        String tel = DeviceUtil.getPhoneNumber(context);
        if(!TextUtils.isEmpty(tel)) {
            params.put("phone", tel);
        }
        params.put("platform", "1");
        try {
            // A missing package only leaves out appversion; the report is still sent.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
                params.put("appversion", packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(Build.BRAND)) {
            params.put("brand", Build.BRAND);
        }
        if (userInfo.cityId != null) {
            params.put("area_id", String.valueOf(userInfo.cityId));
        }

        if(!TextUtils.isEmpty(userInfo.uid)) {
            params.put("uid", userInfo.uid);
        }

        // Sent as "1" or "0", taken from the app's current notification setting.
        params.put("push_enabled", (NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0"));

        // 测试环境61041，线上1041
        if (LoginFacade.isTestNow()) {
            params.put("app_type", "61041");
        } else {
            params.put("app_type", "1041");
        }

        sendHttpGetRequest(url, params);
    }

    /**
     * Reports a message id with a state code; nothing is sent for an empty id, a missing user or a
     * missing token.
     */
    public static void reportMsgArrivedOrClicked(String msgid, String state) {
        if (TextUtils.isEmpty(msgid)) {
            return;
        }
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String token = userInfo.token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("p_id", msgid);
        params.put("state", state);
        if (LoginFacade.isTestNow()) {
            params.put("app_type", "61041");
        } else {
            params.put("app_type", "1041");
        }
        params.put("token", token);
        String url;
        if (LoginFacade.isTestNow()) {
            url = "http://10.95.120.118:9009/server/msgmonitor/update?";
        } else {
            url = "https://msggate.example/server/msgmonitor/update?";
        }
        sendHttpGetRequest(url, params);
    }

    /**
     * 发送GET请求，忽略返回结果.
     */
    private static void sendHttpGetRequest(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BaseConfig config = new BaseConfig();
        config.setUrl(url);
        config.setMethod(Request.Method.GET);
        // Both listeners are empty, so success and failure are both ignored and nothing is
        // retried.
        NotificationReportReq request = new NotificationReportReq(new Response.Listener<NotificationReportResp>() {
            @Override
            public void onResponse(NotificationReportResp response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, config);
        // The parameter map is set directly on the request field before send() dispatches it.
        request.mParams = params;
        request.send();
    }

    /**
     * Runs on the main looper and turns pass-through payloads into notifications, holding the
     * service only through a weak reference.
     */
    private static class UIHandler extends Handler {

        /**
         * Static counter shared by every handler instance; it starts at 0, so the first
         * notification uses 1, and it resets with the process.
         */
        private static int mMsgCount = 0;

        private WeakReference<Context> mContextRef;

        UIHandler(Context context) {
            super(Looper.getMainLooper());
            this.mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MESSAGE_ARRIVED:
                    String message = (String) msg.obj;
                    // Empty payloads are dropped, and so are messages that arrive after the
                    // service has been collected; this check also keeps the context non-null
                    // inside notify.
                    if (TextUtils.isEmpty(message) || mContextRef.get() == null) {
                        return;
                    }
                    notify(message);
                default:
                    break;
            }
        }

        private void notify(String msgBody) {
            Context context = mContextRef.get();
            // A null parse result stops here, so nothing is reported and no notification is shown.
            MessageContent content = GsonUtil.objectFromJson(msgBody, MessageContent.class);
            if (content == null) {
                return;
            }
            // State "3" is reported before the enabled check, so receipt is counted even when
            // notifications are turned off.
            reportMsgArrivedOrClicked(content.p_id, "3");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (!enabled) {
                return;
            }
            if (nm != null) {
                Intent intent = new Intent(context, SuperviseActivity.class);
                intent.putExtra(EXTRA_FROM_NOTIFICATION_CLICK, true);
                intent.putExtra(EXTRA_MESSAGE_CONTENT, msgBody);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // Each notification's id is also its request code, so tapping an older one opens
                // with its own message body.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, ++mMsgCount, intent, flags);
                // Pattern {0, 200, 50, 200} starts at once, buzzes 200 ms, pauses 50 ms, then
                // buzzes 200 ms; auto-cancel removes the notification when tapped.
                Notification notification = new Notification.Builder(context)
                        .setContentTitle(content.title)
                        .setContentText(content.body)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setVibrate(new long[]{0, 200, 50, 200})
                        .setAutoCancel(true)
                        .getNotification();
                // Posted under the counter just used as the request code, so each message adds its
                // own notification instead of replacing the last one.
                nm.notify(mMsgCount, notification);
            }
        }
    }
}
