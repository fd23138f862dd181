/*
 * Checks JsMinMinifier through the JsMinifier interface, feeding UTF-8 bytes in and reading the
 * minified bytes back as UTF-8.
 */
package com.quavoto.com.minifier.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JsMinMinifierTest {

	private String minify(String script) throws Exception {
		JsMinifier minifier = new JsMinMinifier();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		minifier.minify(new ByteArrayInputStream(script.getBytes("UTF-8")), out);
		return out.toString("UTF-8");
	}

	@Test
	public void minifiesScript() throws Exception {
		// Comments and spaces between tokens go, spaces inside a string literal stay, and one
		// newline is kept after the closing brace.
		assertEquals("function add(a,b){return a+b;}\nvar s=\"a  b\";",
				minify("// adds\nfunction add( a, b ) {\n\treturn a + b; /* sum */\n}\nvar s = \"a  b\";\n"));
	}

	@Test
	public void unterminatedStringIsPrintedNotThrown() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An unterminated string is reported on System.err rather than thrown, so stderr is
		// swapped for a buffer and put back in finally.
		System.setErr(new PrintStream(printed, true));
		try {
			minify("var s = \"open\n");
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("UnterminatedStringLiteralException"));
	}
}
