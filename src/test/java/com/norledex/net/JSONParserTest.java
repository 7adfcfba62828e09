/*
 * Feeds JSON text to JSONParser.nextObject and checks the JSONObject tree it returns. The tests
 * cover nesting, string escapes, number and literal types, and malformed input, which must give
 * null. The last test covers how several top-level objects are merged and how the field helpers
 * answer 1, 0 or -1 for a match, a mismatch or a missing field.
 */
package com.norledex.net;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest
	{
	static JSONObject parse(String text)
		{
		return new JSONParser(text).nextObject();
		}

	@Test
	public void parsesNestedObjectsAndArrays()
		{
		JSONObject root = parse(" {\"a\" : {\"b\":[1, {\"c\":\"d\"}, []]}, \"e\":[]} ");
		JSONObject b = root.copyField("a").copyField("b");
		assertEquals(JSONObject.TYPE_ARRAY, b.type);
		assertEquals(3, b.children.size());
		assertEquals("1", b.children.get(0).value);
		// compareField gives 1 when the field holds the given text.
		assertEquals(1, b.children.get(1).compareField("c", "d"));
		assertEquals(0, b.children.get(2).children.size());
		assertEquals(0, root.copyField("e").children.size());
		}

	@Test
	public void parsesStringEscapesAndUnicode()
		{
		JSONObject root = parse("{\"s\":\"q\\\"b\\\\s\\/n\\n\\t\\r\\b\\f\\u0041\\u00e9\\u20AC.\"}");
		assertEquals("q\"b\\s/n\n\t\r\b\fA\u00e9\u20ac.", root.copyField("s").value);
		}

	@Test
	public void parsesNumbersAndLiterals()
		{
		JSONObject root = parse("{\"n\":-12.5e+3,\"z\":0,\"f\":0.25,\"E\":7E2,\"t\":true,\"F\":false,\"x\":null}");
		// Numbers keep their source text exactly, so exponent and sign are not normalised.
		assertEquals("-12.5e+3", root.copyField("n").value);
		assertEquals(JSONObject.TYPE_NUMBER, root.copyField("n").type);
		assertEquals("0", root.copyField("z").value);
		assertEquals("0.25", root.copyField("f").value);
		assertEquals("7E2", root.copyField("E").value);
		assertEquals(1, root.isField("t", JSONObject.TYPE_TRUE));
		assertEquals(1, root.isField("F", JSONObject.TYPE_FALSE));
		assertEquals(1, root.isField("x", JSONObject.TYPE_NULL));
		assertEquals(0, root.isField("t", JSONObject.TYPE_FALSE));
		assertEquals(-1, root.isField("missing", JSONObject.TYPE_TRUE));
		}

	@Test
	public void malformedDocumentsGiveNull()
		{
		// In order these are an unterminated string, a missing colon, a missing closing brace, a
		// leading zero, a dot with no digit after it, a missing comma, an unquoted key, a minus
		// with no digit and an empty exponent.
		for (String bad : new String[] {"{\"a\":\"b", "{\"a\" 1}", "{\"a\":1", "{\"a\":012}", "{\"a\":1.}",
				"{\"a\":[1 2]}", "{a:1}", "{\"a\":-x}", "{\"a\":1e}"})
			assertNull(bad, parse(bad));
		}

	@Test
	public void foldsTopLevelObjectsAndReadsFields()
		{
		JSONObject root = parse("{\"a\":1,\"a\":2} junk {\"s\":\"8\",\"t\":true}");
		// Both top-level objects are merged, with the text between them skipped, and the duplicate
		// "a" is kept, giving 2 + 2 children; copyField returns the first "a".
		assertEquals(4, root.children.size());
		assertEquals("1", root.copyField("a").value);
		assertEquals(1, root.getFieldAsInt("a"));
		// getFieldAsInt reads the string "8" as 8 but gives -1 for true and for a missing field.
		assertEquals(8, root.getFieldAsInt("s"));
		assertEquals(-1, root.getFieldAsInt("t"));
		assertEquals(-1, root.getFieldAsInt("missing"));
		assertEquals(1, root.compareField("s", "8"));
		assertEquals(0, root.compareField("s", "9"));
		assertEquals(-1, root.compareField("missing", "8"));
		// Text with no object yields an empty root, not null.
		assertEquals(0, parse("no objects").children.size());
		}
	}
