/*
 * Serializable configuration with one PlatFormConfig per share platform. PlatForm.checkConfig
 * rejects a platform whose appKey is empty, and PlatForm.compareTo orders platforms by priority.
 */
package com.garmetro.onesharesdk.module;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 各个分享平台配置信息Bean
 */
public class PlatFormConfigInfo implements Serializable {
    public PlatFormConfig platforms[];

    public String toString() {
        // A null platforms array prints as "null" through Arrays.toString.
        return (new StringBuilder()).append("PlatFormConfigInfo{platforms=").append(Arrays.toString(platforms)).append('}').toString();
    }

    /**
     * Per-platform entry; PlatForm compares priority values, with lower values sorting first.
     */
    public static class PlatFormConfig implements Serializable {
        /**
         * 当前分享平台是否要编译进sdk中
         */
        public boolean shouldCompiled;
        /**
         * 当前分享平台APPKEY
         */
        public String appKey;
        /**
         * 当前分享平台的分享实现类的绝对路径
         */
        public String className;

        /**
         * 当前平台分享分组
         */
        public String group;

        /**
         * 当前平台打包channel
         */
        public String[] availableChannels;


        /**
         * 当前分享所在jar包地址
         */
        public String jarAbsolutePath;
        /**
         * 各分享平台在面板平台的排列顺序
         */
        public int priority;
    }
}
