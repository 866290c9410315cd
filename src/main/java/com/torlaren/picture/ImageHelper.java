/*
 * Holds one process-wide picker state, the result listener and the last task model, and starts
 * picking by opening TransparentActivity with that model as an extra.
 */
package com.torlaren.picture;

import android.content.Context;
import android.content.Intent;

import com.torlaren.picture.activity.TransparentActivity;

/**
 * 工具类
 */

public class ImageHelper {
    /**
     * 选择图片后的回调
     */
    private OnSelectListener onSelectListener;
    /**
     * 任务模型
     */
    private TaskModel mTaskModel;

    private ImageHelper() {
    }

    private static ImageHelper instance;

    /**
     * Double-checked creation: the first caller builds the instance and later callers get the same
     * one.
     */
    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 开始选择图片
     */
    public void startSelect(Context context, TaskModel taskModel) {
        if (context == null){
            return;
        }

        // A null model keeps the one from the previous call, so startSelect(context) reuses it. If
        // none was ever given, the extra is null.
        if (taskModel != null) {
            this.mTaskModel = taskModel;
        }

        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra(TransparentActivity.TASK_MODEL, mTaskModel);
        context.startActivity(intent);
    }

    public void startSelect(Context context) {
        startSelect(context, null);
    }

    /**
     * 设置回调
     * @param onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public OnSelectListener getOnSelectListener() {
        // Throws rather than returning null, so a listener must be set before the picking flow
        // reads it.
        if (onSelectListener == null) {
            throw new RuntimeException("onSelectListener can not be null");
        }
        return onSelectListener;
    }
}
