/*
 * Adapts the Tencent SDK's IUiListener callbacks to the SDK's own ShareCallBack, so the QQ-based
 * platforms report results the same way. Subclasses wrap the caller's callback in a BaseUiListener
 * and pass it to Tencent's share calls.
 */
package com.garmetro.onesharesdk.plateforms;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;

public abstract class QQBase extends PlatForm {

    /**
     * 继承 IUiListener  在onComplete()代表成功 在onError() 表示失败 取消在 onCancel()中回调
     */
    protected static class BaseUiListener implements IUiListener {

        private ShareCallBack callBack;

        protected BaseUiListener(ShareCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onComplete(Object obj) {
            // A null callback is allowed; in that case success, error and cancel are all dropped
            // silently.
            if (null != callBack) {
                this.callBack.onComplete(obj);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (null != callBack) {
                // Message and detail are joined with no separator, e.g. "share failed" and
                // "(timeout)" become "share failed(timeout)".
                this.callBack.onError(new ShareException(uiError.errorCode, uiError.errorMessage + uiError.errorDetail));
            }
        }

        @Override
        public void onCancel() {
            if (null != callBack) {
                this.callBack.onCancel();
            }
        }
    }


}
