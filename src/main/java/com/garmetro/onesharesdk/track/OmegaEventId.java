/*
 * Holds the string keys used when reporting share analytics: event ids for the share window being
 * shown and for a channel being clicked, plus an attribute key.
 */
package com.garmetro.onesharesdk.track;

public final class OmegaEventId {
    public static final String EVENT_ID_PREFIX = "";

    /**
     * 分享窗口展示事件
     */
    public static final String SHARE_WINDOW_SHOW = "share_window_sw";

    /**
     * 分享渠道点击事件
     */
    public static final String SHARE_CHANNEL_CLICK = "share_chanel_ck";

    public static final class AttrKey {

        /**
         * 分享渠道
         */
        public static final String CHANNEL = "chanel";
    }

    public static final class EventLabel {
    }
}
