/*
 * Concatenates CSS files into one output, removing comments, collapsing whitespace and rewriting
 * relative url() and quoted @import paths into root-relative ones. Both optimize overloads
 * normalize the directory arguments, then call append once per source file in array order. For
 * each file, append reads it into a StringBuffer, strips and rewrites it there, and writes the
 * result followed by a newline. Per-file @charset rules are dropped, and only the file-writing
 * overload emits a single @charset line at the start.
 */
package com.quavoto.com.minifier.css;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class CSSMinifier {

	public void optimize(String rootPath, String contextPath, String targetPath, String[] sourcePath)
			throws IOException {
		rootPath = normalizeDirPath(rootPath);
		contextPath = normalizeDirPath(contextPath);
		targetPath = normalizeFilePath(targetPath);

		Writer out = null;

		try {
			// Passing false truncates an existing target; rootPath ends with a slash and
			// targetPath has no leading one, so they join with exactly one slash.
			out = new OutputStreamWriter(new FileOutputStream(rootPath + targetPath, false), "utf-8");
			// Written once here because append deletes every @charset rule found in the sources.
			out.write("@charset \"UTF-8\";\n");

			for (int i = 0; i < sourcePath.length; i++) {
				append(out, rootPath, contextPath, normalizeFilePath(sourcePath[i]));
			}

		} finally {
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}

	public void optimize(String rootPath, String contextPath, Writer out, String[] sourcePath) throws IOException {
		rootPath = normalizeDirPath(rootPath);
		contextPath = normalizeDirPath(contextPath);

		for (int i = 0; i < sourcePath.length; i++) {
			append(out, rootPath, contextPath, normalizeFilePath(sourcePath[i]));
		}
	}

	private void append(Writer out, String criterionPath, String contextPath, String sourcePath) throws IOException {
		int size;
		Reader in = null;

		// For example, context "" (normalized to "/") with source "src/a.css" gives the prefix
		// "/src/".
		String urlPrefix = getUrlPrefix(contextPath, sourcePath);

		StringBuffer cssBody = new StringBuffer();

		try {
			char[] buffer = new char[512];
			in = new InputStreamReader(new FileInputStream(criterionPath + sourcePath), "utf-8");

			while ((size = in.read(buffer)) > -1) {
				cssBody.append(buffer, 0, size);
			}

		} finally {
			if (in != null) {
				in.close();
				in = null;
			}
		}

		// Remove comments
		int idx;
		while ((idx = cssBody.indexOf("/*")) > -1) {
			int end = cssBody.indexOf("*/", idx);
			cssBody.delete(idx, end + 2);
		}

		// Optimize CSS
		String cssData = cssBody.toString();
		cssData = cssData.trim();
		cssData = cssData.replaceAll("([\n]|[\r])+", "\n");
		cssData = cssData.replaceAll("[\t]+", " ");
		cssData = cssData.replaceAll("[ ]+", " ");
		// Turns "url (" with one whitespace character into "url(" so the url loop below finds it.
		cssData = cssData.replaceAll("[u][r][l][\\s]?[(]", "url(");
		cssBody.delete(0, cssBody.length());
		cssBody.append(cssData);

		// URL 처리
		String data;

		// urlStart advances by the length of the rewritten text, so the next search starts after
		// it and never revisits a url already replaced.
		for (int urlStart = 0; (urlStart = cssBody.indexOf("url(", urlStart)) > -1; urlStart += data.length()) {
			int end = cssBody.indexOf(")", urlStart);
			data = cssBody.substring(urlStart, end + 1);
			cssBody.delete(urlStart, end + 1);

			// url로 된 데이터를 path 를 뽑아낸다.
			data = data.substring("url(".length(), data.length() - 1);

			// Quotation 처리
			data = data.replaceAll("([']|[\"])", "");
			data = data.trim();

			StringBuffer cssImport = new StringBuffer();
			cssImport.append("url(");
			cssImport.append(replaceURL(urlPrefix, data));
			cssImport.append(")");

			data = cssImport.toString();

			// add a data
			cssBody.insert(urlStart, data);
		}

		// @ 처리
		String rule;
		int ruleStart = 0;
		// When a @charset rule is deleted, ruleStart stays put because the following text has
		// shifted into that position.
		while ((ruleStart = cssBody.indexOf("@", ruleStart)) > -1) {
			int end = cssBody.indexOf(";", ruleStart);
			// With no ";" after it, the rule runs to the end of the file.
			if (end == -1) end = cssBody.length() - 1;
			rule = cssBody.substring(ruleStart, end + 1);

			if (rule.toUpperCase().startsWith("@CHARSET")) {
				cssBody.delete(ruleStart, end + 1);

			} else if (rule.toUpperCase().startsWith("@IMPORT")) {
				String url;
				int quoteStart = rule.indexOf("\"");
				int quoteEnd;

				if (quoteStart == -1) {
					quoteStart = rule.indexOf("'");
					quoteEnd = rule.lastIndexOf("'");

				} else {
					quoteEnd = rule.lastIndexOf("\"");
				}

				if (quoteStart == -1) {
					// An @import url(...) rule was already rewritten by the url loop: keep it and
					// step past it.
					ruleStart += rule.length();
					continue;
				}

				// A quoted rule such as @import "x.css"; under prefix "/src/" is replaced by
				// @import url("/src/x.css");.
				cssBody.delete(ruleStart, end + 1);
				url = rule.substring(quoteStart + 1, quoteEnd);

				StringBuffer cssImport = new StringBuffer();
				cssImport.append("@import url(\"");
				cssImport.append(replaceURL(urlPrefix, url));
				cssImport.append("\");");

				rule = cssImport.toString();
				cssBody.insert(ruleStart, rule);

				ruleStart += rule.length();
			} else {
				// Other at-rules are kept as they are
				ruleStart++;
			}
		}

		// Whitespace is collapsed again because deleted rules can leave adjacent spaces or line
		// breaks behind.
		out.write(
				cssBody.toString().replaceAll("([\n]|[\r])+", "\n").replaceAll("[\t]+", " ").replaceAll("[ ]+", " ").trim());
		out.write("\n");
	}

	/**
	 * Resolves a relative url against urlPrefix, e.g. "images/x.png" with "/src/" gives
	 * "/src/images/x.png".
	 */
	private String replaceURL(String urlPrefix, String url) {
		// Absolute (http, https), data: and root-relative urls are kept as they are.
		if (url.toUpperCase().startsWith("HTTP") || url.toUpperCase().startsWith("DATA:") || url.startsWith("/")) {
			return url;
		}

		int indent = 0;

		// Each leading "../" removed counts as one directory level to drop from the prefix.
		while (url.startsWith("../")) {
			url = url.substring("../".length());
			indent++;
		}

		if (url.startsWith("./")) {
			url = url.substring("./".length());
		}

		if (indent == 0) {
			return urlPrefix + url;
		} else {
			// split drops the trailing empty part, so "/src/" gives ["", "src"]; one "../" keeps
			// only the empty part, building "//images/x.png", which the final replaceAll turns
			// into "/images/x.png".
			String[] prefixes = urlPrefix.split("[/]");

			// More "../" steps than prefix parts falls back to the site root.
			if (prefixes.length < indent) {
				return "/" + url;
			}

			StringBuffer resourceUrl = new StringBuffer();
			resourceUrl.append("/");

			for (int i = 0; i < prefixes.length - indent; i++) {
				resourceUrl.append(prefixes[i]);
				resourceUrl.append("/");
			}

			resourceUrl.append(url);

			return resourceUrl.toString().replaceAll("[/]+", "/");
		}
	}

	/**
	 * "C:\\css" and "C:/css" both become "C:/css/", and an empty string becomes "/".
	 */
	private String normalizeDirPath(String dir) {
		dir = dir + "/"; // Directory path must end with slash
		// Replace every slash or backslash with single slash
		dir = dir.replaceAll("[\\\\]+", "/");
		dir = dir.replaceAll("[/]+", "/");
		return dir;
	}

	/**
	 * Leading and trailing slashes are stripped so the result can be appended to a slash-ended
	 * directory.
	 */
	private String normalizeFilePath(String file) {
		// Replace every slash or backslash with single slash
		file = file.replaceAll("[\\\\]+", "/");
		file = file.replaceAll("[/]+", "/");
		file = file.startsWith("/") ? file.substring(1) : file;
		file = file.endsWith("/") ? file.substring(0, file.length() - 1) : file;

		return file;
	}

	private String getUrlPrefix(String contextPath, String sourcePath) {
		int idx = sourcePath.lastIndexOf("/");
		if (idx == -1) {
			// A source with no directory part uses the context path itself, e.g. "/".
			return contextPath;
		}

		String prefix = "/" + contextPath + "/" + sourcePath.substring(0, idx) + "/";
		prefix = prefix.replaceAll("[/]+", "/");

		return prefix;
	}

	/**
	 * Sample run merging files under C:/css/src into C:/css/all.css with an empty context path.
	 */
	public static void main(String[] args) throws IOException {
		CSSMinifier optimizer = new CSSMinifier();

		String dir = "C:/css";
		String targetFile = "all.css";

		String[] files = { "src/jquery-ui.css", "src/jquery.ui.accordion.css", "src/jquery.ui.all.css",
				"src/jquery.ui.autocomplete.css", "src/jquery.ui.base.css", "src/jquery.ui.button.css",
				"src/jquery.ui.core.css", "src/jquery.ui.datepicker.css", "src/jquery.ui.dialog.css",
				"src/jquery.ui.progressbar.css", "src/jquery.ui.resizable.css", "src/jquery.ui.selectable.css",
				"src/jquery.ui.slider.css", "src/jquery.ui.tabs.css", "src/jquery.ui.theme.css", "src/portal.css",
				"src/theme.css", "src/type_a_layout.css", "src/type_b_color.css" };

		optimizer.optimize(dir, "", targetFile, files);
	}

}
