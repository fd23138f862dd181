/*
 * A HashMap whose String keys are lowercased on get, containsKey, put and remove, so lookups
 * ignore the case of String keys.
 */
package com.quavoto.com.data;

import java.util.HashMap;
import java.util.Locale;

public class InsensitiveKeyMap extends HashMap {
    private static final long serialVersionUID = 4230521931979401826L;

    public Object get(Object key) {
        key = toLowerCase(key);
        return super.get(key);
    }

    public boolean containsKey(Object key) {
        key = toLowerCase(key);
        return super.containsKey(key);
    }

    /**
     * Keys differing only in case share one entry: put("Host", a) then put("HOST", b) leaves a
     * single key "host" mapped to b and returns a.
     */
    public Object put(Object key, Object value) {
        key = toLowerCase(key);
        return super.put(key, value);
    }

    public Object remove(Object key) {
        key = toLowerCase(key);
        return super.remove(key);
    }

    /**
     * Other key types pass through unchanged; lowering uses Locale.ENGLISH, whatever the default locale.
     */
    private Object toLowerCase(Object key) {
        // keyは文字列(String)にのみ対応
        if ((key != null) && (key instanceof String)) {
            key = ((String) key).toLowerCase(Locale.ENGLISH);
        }
        return key;
    }
}
