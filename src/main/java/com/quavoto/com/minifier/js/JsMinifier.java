/*
 * Contract for minifying JavaScript read from one stream into another.
 */
package com.quavoto.com.minifier.js;

import java.io.InputStream;
import java.io.OutputStream;

public interface JsMinifier {
    public void minify(InputStream in, OutputStream out) throws Exception;
}
