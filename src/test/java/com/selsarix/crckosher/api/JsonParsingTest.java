/*
 * Checks how JsonParsing treats malformed elements and reads a daily halacha. parseItems drops an
 * element whose field cannot be read and keeps the rest, while parseShiurs throws for the whole
 * array when one element lacks a key.
 */
package com.selsarix.crckosher.api;

import static org.junit.Assert.assertEquals;

import com.selsarix.crckosher.models.DailyHalacha;
import com.selsarix.crckosher.models.Item;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

public class JsonParsingTest {

    /**
     * The last placeholder is inserted without quotes, so SourceId can be given either as a number
     * or as a quoted string.
     */
    private static final String ITEM = "{\"Id\":%d,\"Name\":\"%s\",\"Category\":\"Dairy\",\"Subcategory\":\"\","
            + "\"Image\":\"\",\"Details\":\"Pareve\",\"Status\":\"Kosher\",\"Keywords\":\"\",\"SourceId\":%s}";

    @Test
    public void parseItemsSkipsOnlyTheElementWithABadField() throws JSONException {
        // Only the second element has the string "none" as SourceId, so Butter is dropped and Milk
        // (id 1) and Cheese (id 3) remain in their input order.
        List<Item> items = JsonParsing.parseItems("[" + String.format(ITEM, 1, "Milk", "7") + ","
                + String.format(ITEM, 2, "Butter", "\"none\"") + "," + String.format(ITEM, 3, "Cheese", "7") + "]");
        assertEquals(2, items.size());
        assertEquals("Milk", items.get(0).get_name());
        assertEquals(3, items.get(1).get_id());
        assertEquals("Pareve", items.get(1).get_details());
    }

    @Test(expected = JSONException.class)
    public void parseShiursFailsOnOneBadElement() throws JSONException {
        // The second element has no Url key, unlike the first; this test expects that gap to fail
        // the whole parse.
        JsonParsing.parseShiurs("[{\"Id\":1,\"Category\":\"Shabbos\",\"Number\":1,\"Halacha\":\"A\","
                + "\"DateDisplay\":\"Jan 1\",\"Topics\":\"T\",\"Url\":\"http://localhost/1\"},"
                + "{\"Id\":2,\"Category\":\"Shabbos\",\"Number\":2,\"Halacha\":\"B\",\"DateDisplay\":\"Jan 2\",\"Topics\":\"T\"}]");
    }

    @Test
    public void parseDailyHalachaReadsItsThreeFields() throws JSONException {
        DailyHalacha halacha = JsonParsing.parseDailyHalacha(
                "{\"Topic\":\"Shabbos\",\"Subtopic\":\"Cooking\",\"Description\":\"No cooking\"}");
        assertEquals("Shabbos", halacha.get_topic());
        assertEquals("Cooking", halacha.get_subtopic());
        assertEquals("No cooking", halacha.get_description());
    }
}
