/*
 * Converts JSON text into model objects with org.json. Two methods read a top-level array and
 * build one model per element, and the third reads a single object. Each copies named keys into
 * setters and keeps no state between calls.
 */
package com.selsarix.crckosher.api;

import com.selsarix.crckosher.models.DailyHalacha;
import com.selsarix.crckosher.models.Item;
import com.selsarix.crckosher.models.Shiur;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsing {

    /**
     * Expects a JSON array of objects. Malformed text makes the JSONArray constructor throw out of
     * the method before any item is built.
     */
    public static List<Item> parseItems(String itemsJsonStr) throws JSONException {
        List<Item> items = new ArrayList<Item>();
        JSONArray jsonArray = new JSONArray(itemsJsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            // This element is fetched outside the try, so an element that is not an object throws
            // JSONException out of the whole call instead of being skipped.
            JSONObject jsonResponse = jsonArray.getJSONObject(i);
            // A missing or mistyped key inside one element is caught here. That element is
            // dropped, its message is printed and the loop moves on. An empty array yields an
            // empty list.
            try {
                Item objItems = new Item();
                objItems.set_id(jsonResponse.getInt("Id"));
                objItems.set_name(jsonResponse.getString("Name"));
                objItems.set_category(jsonResponse.getString("Category"));
                objItems.set_subcategory(jsonResponse.getString("Subcategory"));
                objItems.set_image(jsonResponse.getString("Image"));
                objItems.set_details(jsonResponse.getString("Details"));
                objItems.set_status(jsonResponse.getString("Status"));
                objItems.set_keywords(jsonResponse.getString("Keywords"));
                objItems.set_sourceid(jsonResponse.getInt("SourceId"));
                items.add(objItems);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
        return items;
    }

    public static List<Shiur> parseShiurs(String shiursJsonStr) throws JSONException {
        List<Shiur> shiurs = new ArrayList<Shiur>();
        JSONArray jsonArray = new JSONArray(shiursJsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            // There is no per-element catch here, so one element lacking any of the seven keys
            // makes the whole call throw and no list is returned.
            Shiur objShiur = new Shiur();
            objShiur.set_id(jsonArray.getJSONObject(i).getInt("Id"));
            objShiur.set_category(jsonArray.getJSONObject(i).getString("Category"));
            objShiur.set_number(jsonArray.getJSONObject(i).getInt("Number"));
            objShiur.set_halacha(jsonArray.getJSONObject(i).getString("Halacha"));
            objShiur.set_datedisplay(jsonArray.getJSONObject(i).getString("DateDisplay"));
            objShiur.set_topics(jsonArray.getJSONObject(i).getString("Topics"));
            objShiur.set_url(jsonArray.getJSONObject(i).getString("Url"));
            shiurs.add(objShiur);
        }
        return shiurs;
    }

    public static DailyHalacha parseDailyHalacha(String dailyHalachaJsonStr) throws JSONException {
        DailyHalacha objDailyHalacha = new DailyHalacha();
        // Expects one JSON object, not an array, and all three keys must be present or getString
        // throws.
        JSONObject jsonObject = new JSONObject(dailyHalachaJsonStr);
        objDailyHalacha.set_topic(jsonObject.getString("Topic"));
        objDailyHalacha.set_subtopic(jsonObject.getString("Subtopic"));
        objDailyHalacha.set_description(jsonObject.getString("Description"));
        return objDailyHalacha;
    }
}
