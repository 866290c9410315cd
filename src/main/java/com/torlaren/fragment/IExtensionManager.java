package com.torlaren.fragment;

/**
 * fragment扩增对象管理
 */
public interface IExtensionManager {
    /**
     * 注册对象
     *
     * @param key 对象键
     * @param obj 对象体
     */
    <T> void registObject(String key, T obj);

    /**
     * 获取对象
     *
     * @param key 对象键
     * @return 对象
     */
    <T> T getObject(String key);
}
