package com.torlaren.picture;

import java.io.Serializable;

/**
 * 任务模型
 */

public class TaskModel implements Serializable {
    /**
     * 图片压缩后的最大尺寸
     */
    public int maxKB;
    /**
     * 处理后图片的宽度
     */
    public int width;
    /**
     * 处理后图片的高度
     */
    public int height;
    /**
     * 处理后图片的质量
     */
    public int quality = 100;
    /**
     * 是否进行裁剪
     */
    public boolean crop = false;
    /**
     * 源
     */
    public int source = 3;
}
