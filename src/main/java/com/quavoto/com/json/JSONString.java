package com.quavoto.com.json;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code>
 * method so that a class can change the behavior of
 * <code>JSONObject.toString(), JSONArray.toString() and JSONWriter.value(Object)</code>.
 * The <code>toJSONString</code> method will be used instead of the default behavior
 * of using the Object's <code>toString()</code> method and quoting the result.
 */
public interface JSONString extends org.json.JSONString {
	/**
	 * The returned text is used as is in place of toString() and is not quoted, so it must be
	 * valid JSON.
	 */
	public String toJSONString();
}
