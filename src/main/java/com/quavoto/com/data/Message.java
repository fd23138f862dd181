/*
 * Holds a message key, a map of named parameters and a resource flag, with a copy-in constructor
 * form, a put method that adds parameters, and a read-only view of the map.
 */
package com.quavoto.com.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Message implements Serializable {
    public static final String MSG_TP_MESSAGE = "message";
    public static final String MSG_TP_RESOURCE = "resource";

    protected String key = null;
    protected Map param = null;
    /**
     * Defaults to true; only the constructors taking isResource change it.
     */
    protected boolean resource = true;

    public Message(String msgKey) {
        this.key = msgKey;
        this.param = new HashMap();
    }

    public Message(String msgKey, boolean isResource) {
        this.key = msgKey;
        this.param = new HashMap();
        this.resource = isResource;
    }

    /**
     * putAll copies the entries into this object's own HashMap, so later changes to msgParam do
     * not show here; a null msgParam throws NullPointerException.
     */
    public Message(String msgKey, Map msgParam) {
        this(msgKey);
        this.param.putAll(msgParam);
    }

    public Message(String msgKey, Map msgParam, boolean isResource) {
        this(msgKey);
        this.param.putAll(msgParam);
        this.resource = isResource;
    }

    public void put(String key, String param) {
        this.param.put(key, param);
    }

    public String getKey() {
        return this.key;
    }

    public boolean isResource() {
        return this.resource;
    }

    /**
     * The view is read-only but live, so parameters added later through put show up in it.
     */
    public Map getParamMap() {
        return Collections.unmodifiableMap(this.param);
    }

    /**
     * For key "err" with one parameter a=1 this yields "err{a=1}".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(this.key);
        buff.append(this.param.toString());
        return buff.toString();
    }
}
