package com.garmetro.onesharesdk.callback;

/**
 * activity的顶层监控，用于判断分享流程是否走完
 */
public interface Cancelable {
    /**
     * 用户手动取消分享时，调用
     */
    void onCancel();
}
