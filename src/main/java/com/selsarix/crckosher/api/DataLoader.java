/*
 * Downloads the item and shiur lists, stores them through the content resolver, then downloads
 * each item's picture. run does these steps in order on the calling thread. Nothing is written
 * unless both lists were fetched and parsed. Pictures are fetched one by one afterwards, and a
 * failed picture skips only that one. fetch is the single HTTP reader that every step shares.
 */
package com.selsarix.crckosher.api;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;
import com.selsarix.crckosher.models.Item;
import com.selsarix.crckosher.models.Shiur;
import com.selsarix.crckosher.utils.ImageSaver;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fills the database from the server: {base}items and {base}shiurs go through JsonParsing into
 * ItemsProvider.bulkInsert, then each item's picture, {base}images/{name}, into the private
 * "images" directory. It does network I/O, so it runs off the main thread. A failed fetch of the
 * lists is logged and stores nothing, so the next start tries again.
 */
public class DataLoader implements Runnable {

    private static final String TAG = "DataLoader";
    private final Context mContext;
    /**
     * This is joined to each path by plain string concatenation, so it needs a trailing slash; a
     * base ending in "/api/" gives ".../api/items".
     */
    private final String mBaseUrl;

    public DataLoader(Context context, String baseUrl) {
        mContext = context;
        mBaseUrl = baseUrl;
    }

    @Override
    public void run() {
        List<Item> items;
        List<Shiur> shiurs;
        try {
            // Both bodies are decoded as UTF-8 before parsing. A failed fetch or parse of either
            // one jumps to the catch before any insert.
            items = JsonParsing.parseItems(new String(fetch("items"), "UTF-8"));
            shiurs = JsonParsing.parseShiurs(new String(fetch("shiurs"), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Loading from " + mBaseUrl + " failed", e);
            return;
        }

        // One ContentValues per item, in the order the parser returned them.
        ContentValues[] itemValues = new ContentValues[items.size()];
        for (int i = 0; i < itemValues.length; i++) {
            Item item = items.get(i);
            ContentValues v = itemValues[i] = new ContentValues();
            v.put(ItemsEntry.COLUMN_ID, item.get_id());
            v.put(ItemsEntry.COLUMN_NAME, item.get_name());
            v.put(ItemsEntry.COLUMN_CATEGORY, item.get_category());
            v.put(ItemsEntry.COLUMN_SUBCATEGORY, item.get_subcategory());
            v.put(ItemsEntry.COLUMN_IMAGE, item.get_image());
            v.put(ItemsEntry.COLUMN_DETAILS, item.get_details());
            v.put(ItemsEntry.COLUMN_STATUS, item.get_status());
            v.put(ItemsEntry.COLUMN_KEYWORDS, item.get_keywords());
            // ItemsProvider matches the lower-cased input by prefix against this column.
            v.put(ItemsEntry.COLUMN_SUGGESTIONS_1, item.get_name().toLowerCase());
            v.put(ItemsEntry.COLUMN_SOURCEID, item.get_sourceid());
        }

        ContentValues[] shiurValues = new ContentValues[shiurs.size()];
        for (int i = 0; i < shiurValues.length; i++) {
            Shiur shiur = shiurs.get(i);
            ContentValues v = shiurValues[i] = new ContentValues();
            v.put(ShiursEntry.COLUMN_ID, shiur.get_id());
            v.put(ShiursEntry.COLUMN_CATEGORY, shiur.get_category());
            v.put(ShiursEntry.COLUMN_NUMBER, shiur.get_number());
            v.put(ShiursEntry.COLUMN_HALACHA, shiur.get_halacha());
            v.put(ShiursEntry.COLUMN_DATE_DISPLAY, shiur.get_datedisplay());
            v.put(ShiursEntry.COLUMN_TOPICS, shiur.get_topics());
            v.put(ShiursEntry.COLUMN_URL, shiur.get_url());
        }

        // Both tables are written before any picture is fetched, so a picture failure later cannot
        // keep the rows out.
        mContext.getContentResolver().bulkInsert(ItemsEntry.CONTENT_URI, itemValues);
        mContext.getContentResolver().bulkInsert(ShiursEntry.CONTENT_URI, shiurValues);

        for (Item item : items) {
            String image = item.get_image();
            // An item with no picture name, null or empty, makes no request.
            if (image == null || image.isEmpty()) {
                continue;
            }
            try {
                // The name is percent-encoded for the URL path but saved under its raw form, the
                // same value that COLUMN_IMAGE holds.
                byte[] bytes = fetch("images/" + Uri.encode(image));
                new ImageSaver(mContext).setFileName(image).setDirectoryName("images")
                        .save(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (IOException e) {
                Log.e(TAG, "Loading the image " + image + " failed", e);
            }
        }
    }

    private byte[] fetch(String path) throws IOException {
        // HttpURLConnection's getInputStream throws IOException for an error status such as 404,
        // so a bad response ends up in run's catch blocks.
        HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream; the whole
            // body is held in memory.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after the stream is closed, on success and on failure alike.
            connection.disconnect();
        }
    }
}
