package com.didichuxing.supervise.notification;

import com.igexin.sdk.PushService;

/**
 * The push SDK's service, declared by the app as the SDK expects.
 */
public class GetuiPushService extends PushService {
}
