/*
 * Sends share events through OmegaSDK under the common prefix, with the channel attribute holding
 * one alias or the whole list.
 */
package com.garmetro.onesharesdk.track;

import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the share panel's events to tracking.
 */
public final class OmegaTrack {

    public static void trackShareChannelClick(String alias) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(OmegaEventId.AttrKey.CHANNEL, alias);
        OmegaSDK.trackEvent(OmegaEventId.EVENT_ID_PREFIX + OmegaEventId.SHARE_CHANNEL_CLICK, attrs);
    }

    public static void trackSharePagedShow(List<String> aliases) {
        Map<String, Object> attrs = new HashMap<>();
        // The list goes as its toString, e.g. "[wechat, qq]".
        attrs.put(OmegaEventId.AttrKey.CHANNEL, aliases.toString());
        OmegaSDK.trackEvent(OmegaEventId.EVENT_ID_PREFIX + OmegaEventId.SHARE_WINDOW_SHOW, attrs);
    }
}
