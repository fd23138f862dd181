/*
 * Minifies JavaScript by delegating to JSMin. Unterminated regex, comment or string errors are
 * printed and swallowed; other exceptions propagate.
 */
package com.quavoto.com.minifier.js;

import java.io.InputStream;
import java.io.OutputStream;

import net.jawr.web.minification.JSMin;

public class JsMinMinifier implements JsMinifier {

	public void minify(InputStream in, OutputStream out) throws Exception {
		try {
			new JSMin(in, out).jsmin();
		} catch (JSMin.UnterminatedRegExpLiteralException ex) {
			ex.printStackTrace();
		} catch (JSMin.UnterminatedCommentException ex) {
			ex.printStackTrace();
		} catch (JSMin.UnterminatedStringLiteralException ex) {
			ex.printStackTrace();
		}

	}
}
