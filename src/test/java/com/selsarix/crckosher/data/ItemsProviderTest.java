/*
 * Exercises ItemsProvider's item and shiur URIs through the content resolver, over five items
 * seeded before each test. item builds one insertable row and column drains a cursor into a list;
 * DataLoaderTest uses column too. Shiur rows are written straight into their table through
 * DbHelper and read back through the provider. The tests cover listing, ranked search, a
 * three-character suggestion threshold, bulk-insert notification and unknown URIs.
 */
package com.selsarix.crckosher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Reaches ItemsProvider through the content resolver, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class ItemsProviderTest {

    private ContentResolver resolver;

    /**
     * Details become "Details of " plus the name, status is always Kosher, and the suggestion
     * column holds the lower-cased name, so "Cheese" is stored as "cheese" for prefix matching.
     */
    public static ContentValues item(int id, String name, String category, String subcategory, String keywords) {
        ContentValues v = new ContentValues();
        v.put(ItemsEntry.COLUMN_ID, id);
        v.put(ItemsEntry.COLUMN_NAME, name);
        v.put(ItemsEntry.COLUMN_CATEGORY, category);
        v.put(ItemsEntry.COLUMN_SUBCATEGORY, subcategory);
        v.put(ItemsEntry.COLUMN_DETAILS, "Details of " + name);
        v.put(ItemsEntry.COLUMN_STATUS, "Kosher");
        v.put(ItemsEntry.COLUMN_KEYWORDS, keywords);
        v.put(ItemsEntry.COLUMN_SUGGESTIONS_1, name.toLowerCase());
        return v;
    }

    /**
     * Collects the named column from every row in cursor order, then closes the cursor;
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
     */
    public static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private List<String> names(Uri uri) {
        return column(resolver.query(uri, new String[]{ItemsEntry.COLUMN_NAME}, null, null, null), ItemsEntry.COLUMN_NAME);
    }

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Dairy gets two items under Milk, one under Spreads and one with an empty subcategory;
        // Bakery gets one item with an empty subcategory.
        resolver.bulkInsert(ItemsEntry.CONTENT_URI, new ContentValues[]{
                item(1, "Milk (Dairy)", "Dairy", "Milk", "skim"),
                item(2, "Chocolate Milk", "Dairy", "Milk", ""),
                item(3, "Butter", "Dairy", "Spreads", ""),
                item(4, "Cheese", "Dairy", "", ""),
                item(5, "Bread", "Bakery", "", "")});
    }

    @Test
    public void listsCategoriesSubCategoriesAndTheirItems() {
        assertEquals(List.of("Bakery", "Dairy"), column(resolver.query(ItemsEntry.CATEGORIES_URI,
                new String[]{ItemsEntry.COLUMN_CATEGORY}, null, null, null), ItemsEntry.COLUMN_CATEGORY));
        // Cheese's empty subcategory is left out and the two Milk rows collapse into one entry.
        assertEquals(List.of("Milk", "Spreads"), column(resolver.query(
                ItemsEntry.buildSubcategoriesPerCategory("Dairy"), null, "category = ?", new String[]{"Dairy"}, null), ItemsEntry.COLUMN_SUBCATEGORY));
        // All four Dairy items come back in name order, including Cheese, which has no
        // subcategory.
        assertEquals(List.of("Butter", "Cheese", "Chocolate Milk", "Milk (Dairy)"),
                names(ItemsEntry.buildItemsListWithCategory("Dairy")));
        assertEquals(List.of("Chocolate Milk", "Milk (Dairy)"),
                names(ItemsEntry.buildItemsListWithSubCategory("Dairy", "Milk")));
        // The details URI selects by id, so "3" yields only Butter.
        assertEquals(List.of("Butter"), names(ItemsEntry.buildItemDetails("3")));
    }

    @Test
    public void searchOrdersByScoreAndFallsBackToSubstrings() {
        // Alphabetical order would put Chocolate Milk first, so this order shows ranking by score.
        assertEquals(List.of("Milk (Dairy)", "Chocolate Milk"), names(ItemsEntry.buildItemsListWithSearchTerms("Milk")));
        // "skim" scores 60 or less against every name, but stands in the keywords of item 1.
        assertEquals(List.of("Milk (Dairy)"), names(ItemsEntry.buildItemsListWithSearchTerms("skim")));
    }

    @Test
    public void suggestsByPrefixFromThreeCharacters() {
        // Suggestion URIs take the form search_suggest_query/<typed text>?limit=5.
        Uri base = ItemsContract.BASE_CONTENT_URI.buildUpon().appendPath("search_suggest_query").build();
        // With fewer than three characters the provider returns a null cursor rather than an empty
        // one.
        assertNull(resolver.query(base.buildUpon().appendPath("Ch").appendQueryParameter("limit", "5").build(),
                null, null, null, null));
        Cursor cursor = resolver.query(base.buildUpon().appendPath("Che").appendQueryParameter("limit", "5").build(),
                null, null, null, null);
        // "che" matches "cheese" but not "chocolate milk", whose prefix is "cho".
        assertEquals(List.of("Cheese"), column(cursor, ItemsEntry.COLUMN_NAME));
    }

    @Test
    public void servesShiurCategoriesListsAndDetails() {
        DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
        // Each row is id, category and halacha; the Shabbos row with the lower id holds B.
        String[][] rows = {{"1", "Shabbos", "B"}, {"2", "Shabbos", "A"}, {"3", "Brachos", "C"}};
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put(ShiursEntry.COLUMN_ID, row[0]);
            v.put(ShiursEntry.COLUMN_CATEGORY, row[1]);
            v.put(ShiursEntry.COLUMN_HALACHA, row[2]);
            helper.getWritableDatabase().insert(ShiursEntry.SHIURS_TABLE_NAME, null, v);
        }
        assertEquals(List.of("Brachos", "Shabbos"), column(resolver.query(ShiursEntry.CATEGORIES_URI,
                new String[]{ShiursEntry.COLUMN_CATEGORY}, null, null, null), ShiursEntry.COLUMN_CATEGORY));
        String[] halacha = {ShiursEntry.COLUMN_HALACHA};
        // A comes back before B although B's row has the lower id, so the category list is not in
        // id order.
        assertEquals(List.of("A", "B"), column(resolver.query(
                ShiursEntry.buildShiursListWithCategory("Shabbos"), halacha, null, null, null), halacha[0]));
        assertEquals(List.of("C"), column(resolver.query(ShiursEntry.buildShiurDetails("3"), halacha, null, null, null), halacha[0]));
    }

    @Test
    public void bulkInsertCountsRowsAndNotifies() {
        final List<Uri> changed = new ArrayList<>();
        // Passing true also records changes reported on URIs below the items URI.
        resolver.registerContentObserver(ItemsEntry.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        // bulkInsert returns the number of rows inserted, here two.
        assertEquals(2, resolver.bulkInsert(ItemsEntry.CONTENT_URI, new ContentValues[]{
                item(6, "Rolls", "Bakery", "", ""), item(7, "Challah", "Bakery", "", "")}));
        // Idles the main looper before checking, so any change notification queued there has been
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one notification arrives for the whole batch, on the items URI itself, rather
        // than one per row.
        assertEquals(List.of(ItemsEntry.CONTENT_URI), changed);
        // The two new rows join the seeded Bread and are listed by name.
        assertEquals(List.of("Bread", "Challah", "Rolls"), names(ItemsEntry.buildItemsListWithCategory("Bakery")));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownUriThrows() {
        // The path "nothing" matches none of the provider's routes.
        resolver.query(ItemsContract.BASE_CONTENT_URI.buildUpon().appendPath("nothing").build(), null, null, null, null);
    }
}
