/*
 * Declares read access to named string parameters, single or multi-valued, plus a modified flag.
 */
package com.quavoto.com.conf;

public interface Configuration {
    boolean isModified() ;
    public String getStrValue(String paramName) ;
    public String[] getStrValues(String paramName);
    public String[] getAllParameterNames() ;
}
