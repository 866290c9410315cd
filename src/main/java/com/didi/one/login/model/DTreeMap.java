package com.didi.one.login.model;

import com.didi.one.login.globalization.GlobalizationController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

/**
 * Keys come out in natural string order, as TreeMap keeps them.
 */
public class DTreeMap extends TreeMap<String, String> {
    /**
     * Copies the runtime class's own non-static fields into this map. Set the fields before
     * calling it.
     */
    public void putAll() {
        Field[] fields = getClass().getDeclaredFields();
        // Put first, so a subclass field named lang overwrites it, with "null" if that field is
        // unset.
        put("lang", GlobalizationController.getLanguageName());
        for (Field field : fields) {
            try {
                if (field.getName().equals("$change")) {
                    continue;
                }
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    String realValue = null;
                    if (!(value instanceof String)) {
                        realValue = String.valueOf(value);
                    } else {
                        realValue = (String) value;
                    }
                    put(field.getName(), realValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
