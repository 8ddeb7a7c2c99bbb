/*
 * Checks JsonParsers on a server reply and on bad input: values come back as strings, and blank,
 * non-JSON, empty-list or mixed-list input gives null.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {
    @Test
    public void parsesAServerReplyAndItsItemList() {
        HashMap reply = JsonParsers.parseMap("{\"result\":\"true\",\"msg\":null,\"data\":[{\"no\":3,\"title\":\"a%20room\"}]}");
        assertEquals("true", reply.get("result"));
        // A JSON null comes back as "" rather than null.
        assertEquals("", reply.get("msg"));
        // The nested data array is returned as a String, so it is parsed again into a list of
        // maps.
        ArrayList list = JsonParsers.parseList((String) reply.get("data"));
        assertEquals(1, list.size());
        assertEquals("3", ((HashMap) list.get(0)).get("no"));
    }

    @Test
    public void refusesBlankEmptyOrMixedInput() {
        assertNull(JsonParsers.parseMap(" "));
        assertNull(JsonParsers.parseMap("not json"));
        assertNull(JsonParsers.parseList("[]"));
        // A list holding a non-object element, here 2, is refused as a whole.
        assertNull(JsonParsers.parseList("[{\"a\":1},2]"));
    }
}
