/*
 * A string-keyed object store: a repeated key replaces the old value, and getObject casts
 * unchecked, so a wrong type fails at the caller.
 */
package com.torlaren.fragment;

import java.util.HashMap;

/**
 * 扩展对象管理
 */
public class ExtensionManagerDelegate implements IExtensionManager {

    /**
     * 用于缓存扩展对象
     */
    private HashMap<String, Object> map;

    public ExtensionManagerDelegate() {
        map = new HashMap<>();
    }

    @Override
    public <T> void registObject(String key, T object) {
        map.put(key, object);
    }

    @Override
    public <T> T getObject(String key) {
        return (T) map.get(key);
    }
}
