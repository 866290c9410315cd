// Stand-in for the push service SDK (not to be had): each start hands one event of the push
// channel to the app's callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Passes the client id, payload, arrived id and clicked id extras of a start to four callbacks;
 * onReceiveServicePid, onReceiveOnlineState and onReceiveCommandResult are never called here,
 * unlike the push SDK, which reports its service pid, online state and command results through
 * them.
 */
public abstract class GTIntentService extends Service {

    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_PAYLOAD = "gt_payload";
    public static final String EXTRA_ARRIVED_ID = "gt_arrived_id";
    public static final String EXTRA_CLICKED_ID = "gt_clicked_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
            if (intent.hasExtra(EXTRA_ARRIVED_ID)) {
                onNotificationMessageArrived(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_ARRIVED_ID)));
            }
            if (intent.hasExtra(EXTRA_CLICKED_ID)) {
                onNotificationMessageClicked(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_CLICKED_ID)));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
