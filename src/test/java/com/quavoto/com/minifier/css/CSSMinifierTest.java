/*
 * Checks CSSMinifier.optimize, which joins CSS files read from a web root, drops comments, shrinks
 * some whitespace and rewrites relative url() references into absolute paths under the context
 * path. Output goes either to a named file under the root, led by a single @charset line, or to a
 * Writer with no header.
 */
package com.quavoto.com.minifier.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSSMinifierTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a CSS file under the temporary root, creating its folders first.
	 */
	private void write(String path, String css) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), css.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs optimize on one source, with the temporary folder as root, and returns what went to the
	 * Writer.
	 */
	private String minify(String contextPath, String sourcePath) throws IOException {
		StringWriter out = new StringWriter();
		new CSSMinifier().optimize(folder.getRoot().getPath(), contextPath, out, new String[] {sourcePath});
		return out.toString();
	}

	@Test
	public void optimizeWritesOneFileWithOneCharsetHeader() throws Exception {
		write("css/a.css", "@charset \"UTF-8\";\n/* first\n comment */\n.a  {\n\tbackground: url(\"img/x.png\");\n}\n");
		write("css/b.css", "@charset \"UTF-8\";\n.b { color: red; } /* second */\n");

		// Source paths with or without a leading slash both resolve against the root, and the
		// context path ctx gains a leading slash in urls.
		new CSSMinifier().optimize(folder.getRoot().getPath(), "ctx", "all.css", new String[] {"css/a.css", "/css/b.css"});

		String all = new String(Files.readAllBytes(new File(folder.getRoot(), "all.css").toPath()), StandardCharsets.UTF_8);
		assertTrue(all, all.startsWith("@charset \"UTF-8\";\n"));
		assertEquals(all, all.indexOf("@charset"), all.lastIndexOf("@charset"));
		assertFalse(all, all.contains("comment") || all.contains("second"));
		// Double spaces become one and a tab one space; url("img/x.png") in css/a.css becomes
		// /ctx/css/img/x.png without quotes.
		assertTrue(all, all.contains(".a {\n background: url(/ctx/css/img/x.png);\n}\n.b { color: red; }\n"));
	}

	@Test
	public void optimizeIntoAWriterHasNoHeader() throws Exception {
		write("b.css", "@charset \"UTF-8\";\n/* note */\n.b  {\n\tbackground: url('img.png') ;\n}\n");

		// The Writer form drops @charset entirely; single quotes go but the space before the
		// semicolon stays.
		assertEquals(".b {\n background: url(/ctx/img.png) ;\n}\n", minify("/ctx", "b.css"));
	}

	@Test
	public void urlsAreRewrittenAgainstTheSourceFolder() throws Exception {
		write("css/sub/u.css", ".up{background:url(../img/a.png)}\n.here{background:url(./b.png)}\n"
				+ ".plain{background:url(c.png)}\n.abs{background:url(https://cdn.example.com/d.png)}\n"
				+ ".root{background:url(/root/e.png)}\n.above{background:url(../../../../../f.png)}\n"
				+ ".data{background:url('data:image/png;base64,iVBORw0KGgo=')}\n");

		// From css/sub, ../img gives /ctx/css/img and ./b.png and c.png stay in css/sub; absolute
		// and root paths are kept, climbing past the root stops at /, and the data URI only loses
		// its quotes.
		assertEquals(".up{background:url(/ctx/css/img/a.png)}\n.here{background:url(/ctx/css/sub/b.png)}\n"
				+ ".plain{background:url(/ctx/css/sub/c.png)}\n.abs{background:url(https://cdn.example.com/d.png)}\n"
				+ ".root{background:url(/root/e.png)}\n.above{background:url(/f.png)}\n"
				+ ".data{background:url(data:image/png;base64,iVBORw0KGgo=)}\n", minify("ctx", "css/sub/u.css"));
	}

	@Test
	public void atRulesAreKeptOnce() throws Exception {
		write("css/main.css", "@import url(\"print.css\") print;\n@import \"parts.css\";\n.m{color:red}\n"
				+ "@media print{.p{color:black}}\n");

		// A bare-string @import becomes url() with its quotes kept, while the url() form loses
		// them; @media blocks pass through unchanged.
		assertEquals("@import url(/ctx/css/print.css) print;\n@import url(\"/ctx/css/parts.css\");\n.m{color:red}\n"
				+ "@media print{.p{color:black}}\n",
				minify("ctx", "css/main.css"));
	}
}
