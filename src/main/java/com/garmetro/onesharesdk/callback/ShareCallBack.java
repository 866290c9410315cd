package com.garmetro.onesharesdk.callback;

import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.plateforms.PlatForm;

public interface ShareCallBack extends Cancelable {
    /**
     * 分享成功时，调用
     * @param o 结果信息
     */
    void onSuccess(Object o);
    /**
     * 分享失败时，调用
     * @param e 错误原因
     */
    void onError(ShareException e);

    /**
     * 分享开始时，回调提示信息
     * @param platForm 分享平台
     */
    void onStart(PlatForm platForm);
    /**
     * In the Alipay flow this is called last, after onSuccess, onCancel or onError.
     */
    void onComplete(Object o);
}
