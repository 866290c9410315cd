package com.torlaren.picture;

import android.net.Uri;

/**
 * 选择图片后的回调
 */

public interface OnSelectListener {
    /**
     * 处理成功后的图片地址
     */
    void onSuccess(Uri uri);

    /**
     * 选择失败
     */
    void onFail();
}
