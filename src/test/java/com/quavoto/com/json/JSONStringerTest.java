/*
 * Checks that JSONStringer escapes quotes and newlines, nests arrays inside objects, embeds
 * JSONString text verbatim, and returns null for unfinished text.
 */
package com.quavoto.com.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONStringerTest {

	@Test
	public void buildsNestedTextWithJSONStringValues() {
		// The test expects this text to appear unquoted under "point".
		JSONString point = new JSONString() {
			public String toJSONString() {
				return "{\"x\":1,\"y\":2}";
			}
		};
		JSONStringer json = new JSONStringer();
		json.object().key("name").value("say \"hi\"\n").key("list").array().value(1).value(true).endArray()
				.key("point").value(point).endObject();

		assertEquals("{\"name\":\"say \\\"hi\\\"\\n\",\"list\":[1,true],\"point\":{\"x\":1,\"y\":2}}", json.toString());
	}

	@Test
	public void incompleteTextGivesNull() {
		JSONStringer json = new JSONStringer();
		// endArray is never called, so the array stays open.
		json.array().value("open");

		assertNull(json.toString());
	}
}
