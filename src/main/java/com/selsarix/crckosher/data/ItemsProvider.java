/*
 * Each read URI is matched to a code and answered with one SQLite query, most with a single
 * argument taken from the URI path. Free-text item search works differently: query scores every
 * item name with FuzzySearch and sorts by score. It keeps up to 50 ids scoring above 60 and
 * fetches them in score order, falling back to a LIKE search when none qualify. mOpenHelper,
 * created in onCreate, is the one database handle shared by query and bulkInsert.
 */
package com.selsarix.crckosher.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.xdrop.fuzzywuzzy.FuzzySearch;

/**
 * Serves read queries for items and shiurs from the DbHelper database and bulk-inserts both. Both
 * contracts share one authority, so a single matcher routes every URI.
 */
public class ItemsProvider extends ContentProvider {
    // The URI Matcher used by this content provider.
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * The database is opened on first use by getReadableDatabase or getWritableDatabase, and
     * closed only in shutdown.
     */
    private DbHelper mOpenHelper;

    /**
     * These are the codes returned by sUriMatcher: item codes are in the 100s, shiur codes in the
     * 200s, and the suggestion code stands apart. Values must stay distinct, because the switch in
     * query and the check in bulkInsert compare against them.
     */
    static final int SEARCH_SUGGEST = 2;
    static final int SHIURS = 200;
    static final int SHIURS_DISTINCT_CATEGORIES = 201;
    static final int SHIURS_PER_CATEGORY = 203;
    static final int SHIURS_DETAILS = 204;
    static final int ITEMS = 100;
    static final int DISTINCT_CATEGORIES = 101;
    static final int SUB_CATEGORIES = 102;
    static final int ITEMS_PER_CATEGORY = 103;
    static final int ITEMS_PER_SUBCATEGORY = 106;
    static final int ITEMS_DETAILS = 104;
    static final int ITEMS_SEARCH = 105;

    private static final SQLiteQueryBuilder sItemsDistinctCategoriesQueryBuilder;

    ArrayList<String> itemNames;
    ArrayList<String> shiurNames;
    static {
        sItemsDistinctCategoriesQueryBuilder = new SQLiteQueryBuilder();

        sItemsDistinctCategoriesQueryBuilder.setTables(
                ItemsContract.ItemsEntry.ITEMS_TABLE_NAME);

        sItemsDistinctCategoriesQueryBuilder.setTables(
                ShiursContract.ShiursEntry.SHIURS_TABLE_NAME);
    }

    /**
     * Routes by exact literal path or by "*" for one segment. A URI with more or fewer segments
     * than any pattern yields NO_MATCH, which query rejects with an exception.
     */
    static UriMatcher buildUriMatcher() {
        // The code passed into the constructor represents the code to return for the root
        // URI.  It's common to use NO_MATCH as the code for this case.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Use the addURI function to match each of the types.  Use the constants from
        // ItemsContract and ShiursContract to help define the types to the UriMatcher.
        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_ITEMS, ITEMS);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_CATEGORIES, DISTINCT_CATEGORIES);

        // Registered both with and without a trailing segment, so a bare
        // subcategories_per_category URI and one built with a category both map to SUB_CATEGORIES.
        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_SUBCATEGORIES + "/*", SUB_CATEGORIES);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_SUBCATEGORIES, SUB_CATEGORIES);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_ITEMS_PER_SUBCATEGORY + "/*/*", ITEMS_PER_SUBCATEGORY);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_ITEMS_PER_CATEGORY + "/*", ITEMS_PER_CATEGORY);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_ITEMS_PER_SEARCH_TERMS + "/*", ITEMS_SEARCH);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, ItemsContract.PATH_ITEMS_DETAILS + "/*", ITEMS_DETAILS);

        // Registered both with and without a trailing segment, because the search framework can
        // append the typed text as the last path segment.
        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,SEARCH_SUGGEST);

        matcher.addURI(ItemsContract.CONTENT_AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY+"/*",SEARCH_SUGGEST);

        //shiurs
        matcher.addURI(ShiursContract.CONTENT_AUTHORITY, ShiursContract.PATH_SHIURS, SHIURS);

        matcher.addURI(ShiursContract.CONTENT_AUTHORITY, ShiursContract.PATH_SHIUR_CATEGORIES, SHIURS_DISTINCT_CATEGORIES);

        matcher.addURI(ShiursContract.CONTENT_AUTHORITY, ShiursContract.PATH_SHIUR_PER_CATEGORY + "/*", SHIURS_PER_CATEGORY);

        matcher.addURI(ShiursContract.CONTENT_AUTHORITY, ShiursContract.PATH_SHIUR_DETAILS + "/*", SHIURS_DETAILS);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database; the file is opened on the first query or
        // bulkInsert.
        mOpenHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new RuntimeException(
                "We are not implementing getType in crc kosher.");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {

            // Runs a distinct query with the id from the last path segment bound as the argument.
            // An unknown id gives an empty cursor, not an error.
            case ITEMS_DETAILS: {
                String itemId = uri.getLastPathSegment();
                String selectionRule = ItemsContract.ItemsEntry.COLUMN_ID + " = ?";
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ItemsContract.ItemsEntry.ITEMS_TABLE_NAME,
                        projection,
                        selectionRule,
                        new String[]{itemId},
                        null,
                        null,
                        null,
                        null
                );
                break;
            }

            // The caller's selection and selectionArgs are not used here. The category segment is
            // the only filter, and rows come back sorted by name.
            case ITEMS_PER_CATEGORY: {
                String category = uri.getLastPathSegment();
                String selectionRule = ItemsContract.ItemsEntry.COLUMN_CATEGORY + " = ?";
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ItemsContract.ItemsEntry.ITEMS_TABLE_NAME,
                        projection,
                        selectionRule,
                        new String[]{category},
                        null,
                        null,
                        ItemsContract.ItemsEntry.COLUMN_NAME + " ASC",
                        null
                );
                break;
            }

            case ITEMS_PER_SUBCATEGORY: {
                // The segments are items_per_subcategory, category and subcategory, so indexes 1
                // and 2 hold the two filter values. Both are bound as arguments rather than
                // concatenated into the SQL.
                List<String> pathSegments = uri.getPathSegments();
                String categoryRule = ItemsContract.ItemsEntry.COLUMN_CATEGORY + " = ?";
                String subcategoryRule = ItemsContract.ItemsEntry.COLUMN_SUBCATEGORY + " = ?";
                String selectionRule = categoryRule + " AND " + subcategoryRule;
                retCursor = mOpenHelper.getReadableDatabase().query(false,
                        ItemsContract.ItemsEntry.ITEMS_TABLE_NAME,
                        projection,
                        selectionRule,
                        new String[]{pathSegments.get(1), pathSegments.get(2)},
                        null,
                        null,
                        ItemsContract.ItemsEntry.COLUMN_NAME + " ASC",
                        null
                );
                break;
            }

            // Rows are sorted by the halacha column, and as with items the caller's selection is
            // not used.
            case SHIURS_PER_CATEGORY: {
                String category = uri.getLastPathSegment();
                String selectionRule = ShiursContract.ShiursEntry.COLUMN_CATEGORY + " = ?";
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ShiursContract.ShiursEntry.SHIURS_TABLE_NAME,
                        projection,
                        selectionRule,
                        new String[]{category},
                        null,
                        null,
                        ShiursContract.ShiursEntry.COLUMN_HALACHA + " ASC",
                        null
                );
                break;
            }

            case SHIURS_DETAILS: {
                String shiurId = uri.getLastPathSegment();
                String selectionRule = ShiursContract.ShiursEntry.COLUMN_ID + " = ?";
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ShiursContract.ShiursEntry.SHIURS_TABLE_NAME,
                        projection,
                        selectionRule,
                        new String[]{shiurId},
                        null,
                        null,
                        null,
                        null
                );
                break;
            }

            case SUB_CATEGORIES: {
                // Excludes rows whose subcategory is the empty string, and appendWhere ANDs this
                // with any caller selection. The category path segment is not read, so limiting
                // results to one category must come through selection and selectionArgs.
                String selectionRule = ItemsContract.ItemsEntry.COLUMN_SUBCATEGORY + " != '" + "'";
                SQLiteQueryBuilder subcategoriesQueryBuilder = new SQLiteQueryBuilder();
                subcategoriesQueryBuilder.setDistinct(true);
                subcategoriesQueryBuilder.setTables(ItemsContract.ItemsEntry.ITEMS_TABLE_NAME);
                // Strict mode makes the builder validate the caller's selection before running the
                // query.
                subcategoriesQueryBuilder.setStrict(true);
                subcategoriesQueryBuilder.appendWhere(selectionRule);
                // Returns only the subcategory column whatever projection is passed. With
                // setDistinct each subcategory appears once, in ascending order.
                retCursor = subcategoriesQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                        new String[]{ItemsContract.ItemsEntry.COLUMN_SUBCATEGORY},
                        selection,
                        selectionArgs,
                        null,
                        null,
                        ItemsContract.ItemsEntry.COLUMN_SUBCATEGORY + " asc"
                );
                break;
            }

            case DISTINCT_CATEGORIES: {
                // Grouping by category gives one row per category. Any other column in the
                // projection takes its value from an arbitrary row of that group.
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ItemsContract.ItemsEntry.ITEMS_TABLE_NAME,
                        projection,
                        null,
                        null,
                        ItemsContract.ItemsEntry.COLUMN_CATEGORY,
                        null,
                        null,
                        null
                );
                break;
            }

            case SHIURS_DISTINCT_CATEGORIES: {
                retCursor = mOpenHelper.getReadableDatabase().query(true,
                        ShiursContract.ShiursEntry.SHIURS_TABLE_NAME,
                        projection,
                        null,
                        null,
                        ShiursContract.ShiursEntry.COLUMN_CATEGORY,
                        null,
                        null,
                        null
                );
                break;
            }

            case SEARCH_SUGGEST: {
                // Suggestions are returned directly, without a notification URI.
                int limit =  Integer.parseInt(uri.getQueryParameter("limit"));
                String entered = uri.getLastPathSegment();
                // Input of two characters or fewer returns null, so suggestions start at the third
                // character.
                if (entered.length() > 2)
                    return getSuggestions(entered, limit);
                return null;
            }

            case ITEMS_SEARCH: {

                // Lowercased because scoreItems lowercases names too, which keeps the comparison
                // case-insensitive.
                String query = uri.getLastPathSegment().toLowerCase();
                String queryItems = "Select * from " + ItemsContract.ItemsEntry.ITEMS_TABLE_NAME;
                Cursor cursorItems = mOpenHelper.getReadableDatabase().rawQuery(queryItems, null);
                List<ScoredItem> itemFullMatches = scoreItems(cursorItems, query);
                // Closed right after scoring because only the ids are kept; the matching rows are
                // fetched again by id.
                cursorItems.close();

                sortScoredItems(itemFullMatches);

                List<Integer> ids = getIdsOfTopResults(itemFullMatches, 50);

                if (ids.isEmpty()) {
                    // Perform legacy SQLite search.
                    retCursor = performLegacySearch(query);
                } else {
                    // Perform search taking advantage of relevancy scores.
                    retCursor = performFuzzySearch(ids);
                }

                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Lets observers of the returned cursor be told when notifyChange is called for this URI.
        // The suggestion branch returns before reaching this line.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;

    }

    // Convenience class for holding an item ID and its relevancy score.
    class ScoredItem {
        /**
         * Only id and score drive the search; name holds the cleaned, lowercase name that was
         * scored.
         */
        int id;
        String name;
        Integer score;

        ScoredItem(int id, String name, Integer score) {
            this.id = id;
            this.name = name;
            this.score = score;
        }
    }

    /**
     * The cursor must be positioned before its first row, as a fresh rawQuery cursor is, because
     * the loop advances with moveToNext from the start.
     */
    private List<ScoredItem> scoreItems(Cursor cursorItems, String query) {
        List<ScoredItem> itemFullMatches = new ArrayList<ScoredItem>();

        int columnIndexItemId = cursorItems.getColumnIndex(ItemsContract.ItemsEntry.COLUMN_ID);
        int columnIndexItemName = cursorItems.getColumnIndex(ItemsContract.ItemsEntry.COLUMN_NAME);
        int columnIndexItemCategory = cursorItems.getColumnIndex(ItemsContract.ItemsEntry.COLUMN_CATEGORY);

        while (cursorItems.moveToNext()) {
            int id = cursorItems.getInt(columnIndexItemId);

            String name = cursorItems.getString(columnIndexItemName);

            String category = cursorItems.getString(columnIndexItemCategory);

            // Strips a "(category)" tag from the name before scoring; for example, name "Milk
            // (Dairy)" with category "Dairy" becomes "milk". The tag must match exactly, since
            // contains is case-sensitive.
            String itemCategoryName = "(" + category + ")";

            if (name.contains(itemCategoryName))
                name = name.replace(itemCategoryName, "");

            name = name.trim().toLowerCase();
            // Use fuzzywuzzy's weighted ratio to have the end result order of elements
            // make sense for phrases.
            Integer score = FuzzySearch.weightedRatio(query, name);
            // weightedRatio returns a value from 0 to 100, the scale on which getIdsOfTopResults
            // applies its cutoff of 60.
            itemFullMatches.add(new ScoredItem(id, name, score));
        }
        return itemFullMatches;
    }

    private void sortScoredItems(List<ScoredItem> scoredItems) {
        Collections.sort(scoredItems, new Comparator<ScoredItem>() {
            @Override
            public int compare(ScoredItem s1, ScoredItem s2) {
                // Comparing s2 to s1 gives descending score order. Collections.sort is stable, so
                // equal scores keep their cursor order.
                return s2.score.compareTo(s1.score);
            }
        });
    }

    // Takes items from the sorted list until maxResults is reached or a score drops to 60 or below.
    private List<Integer> getIdsOfTopResults(List<ScoredItem> scoredItems, int maxResults) {
        List<Integer> ids = new ArrayList<Integer>();
        // For example, scores 90, 75, 61, 60, 58 yield the ids of the first three. An empty list,
        // or a top score of 60, yields no ids, which sends query to the legacy search.
        for (int i = 0; i < maxResults && i < scoredItems.size() && scoredItems.get(i).score > 60; i++) {
            ids.add(scoredItems.get(i).id);
        }
        return ids;
    }


    private Cursor performLegacySearch(String query) {
        // The query is bound twice, once for name and once for keywords. The '%' wildcards are
        // concatenated in SQL, so the text matches anywhere in either column. SQLite's LIKE
        // ignores ASCII case, and results are capped at 20, sorted by name.
        String rawQuery = "Select * from " + ItemsContract.ItemsEntry.ITEMS_TABLE_NAME + " where " + ItemsContract.ItemsEntry.COLUMN_NAME + " like '%' || ? || '%' OR " + ItemsContract.ItemsEntry.COLUMN_KEYWORDS + " like '%' || ? || '%' order by " + ItemsContract.ItemsEntry.COLUMN_NAME + " asc" + " limit 20";
        String[] args = new String[]{query, query};
        return mOpenHelper.getReadableDatabase().rawQuery(rawQuery, args);
    }

    private Cursor performFuzzySearch(List<Integer> ids) {
        // Requires a non-empty list: each id adds a trailing ", " that substring removes, and with
        // no ids substring(0, -2) would throw. For example, ids 7 and 3 give "7, 3"; query calls
        // this only when ids is not empty.
        String idsString = "";
        for (int i = 0; i < ids.size(); i++) {
            idsString = idsString + String.valueOf(ids.get(i)) + ", ";
        }
        idsString = idsString.substring(0, idsString.length() - 2);
        String orderString = "";

        // Builds one sort key per id, for example "_id=7 DESC, _id=3 DESC". Each comparison is 1
        // for its own row and 0 otherwise, so row 7 sorts before row 3 and the cursor follows
        // score order.
        for (int i = 0; i < ids.size(); i++) {
            String newString = ItemsContract.ItemsEntry.COLUMN_ID + "=" + String.valueOf(ids.get(i)) + " DESC, ";
            orderString = orderString + newString;
        }

        orderString = orderString.substring(0, orderString.length() - 2);
        String innerQuery = "SELECT * FROM items WHERE " + ItemsContract.ItemsEntry.COLUMN_ID + " in (%s) ORDER BY %s";
        innerQuery = String.format(innerQuery, idsString, orderString);
        return mOpenHelper.getReadableDatabase().rawQuery(innerQuery, null);
    }

    /**
     * Prefix match of the lowercased input on suggest_text_1, at most limit rows, with both bound as
     * parameters.
     */
    private Cursor getSuggestions(String query, int limit) {
        // Selecting every column keeps _id and suggest_text_1 in the cursor, the columns the
        // search suggestion UI reads.
        String rawQuery = "Select * from "+ ItemsContract.ItemsEntry.ITEMS_TABLE_NAME+" where "+ ItemsContract.ItemsEntry.COLUMN_SUGGESTIONS_1+" like ? || '%' limit ?";
        return mOpenHelper.getReadableDatabase().rawQuery(rawQuery, new String[]{query.toLowerCase(), String.valueOf(limit)});
    }


    /**
     * Inserts the values of the shiurs URI into the shiurs table and every other value into the
     * items table. All rows share one transaction, and the count includes only inserts that did
     * not return -1.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = sUriMatcher.match(uri) == SHIURS
                ? ShiursContract.ShiursEntry.SHIURS_TABLE_NAME : ItemsContract.ItemsEntry.ITEMS_TABLE_NAME;
        int returnCount = 0;

        db.beginTransaction();
        try {
            for (ContentValues value : values) {

                // insert returns -1 on a rejected row instead of throwing. That row is left out of
                // the count, and the transaction still commits the others.
                long id = db.insert(table, null, value);
                if (id != -1) {
                    returnCount++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // in the loop rolls back every row.
            db.endTransaction();
        }
        // Notifies after the commit, so observers that requery see the new rows. This line is not
        // reached when an insert throws.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnCount;
    }

    @Override
    public void shutdown() {
        // Closes the helper that every query and bulkInsert share before the provider is torn
        // down.
        mOpenHelper.close();
        super.shutdown();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, update and delete change nothing and return null or 0; rows are written only
        // through bulkInsert.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
