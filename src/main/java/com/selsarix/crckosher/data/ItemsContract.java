/*
 * Defines the content URIs, MIME strings and column names for the items table, plus builders that
 * append path segments to form the URIs ItemsProvider matches. A caller builds a URI here, and the
 * provider's matcher routes it by its first segment. The provider then reads the later segments
 * back as query arguments.
 */
package com.selsarix.crckosher.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class ItemsContract {

    /**
     * This is the same string as ShiursContract.CONTENT_AUTHORITY, so URIs from both contracts
     * reach the one provider.
     */
    public static final String CONTENT_AUTHORITY = "com.selsarix.crckosher";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_ITEMS = "items";

    public static final String PATH_CATEGORIES = "categories";

    public static final String PATH_SUBCATEGORIES = "subcategories_per_category";

    public static final String PATH_ITEMS_PER_SUBCATEGORY = "items_per_subcategory";

    public static final String PATH_ITEMS_PER_CATEGORY = "items_per_category";

    public static final String PATH_ITEMS_PER_SEARCH_TERMS = "items_per_search_terms";

    public static final String PATH_ITEMS_DETAILS = "item_details";

    public static final class ItemsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ITEMS;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ITEMS;

        public static final String ITEMS_TABLE_NAME = "items";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_SUBCATEGORY = "subcategory";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_DETAILS ="details";
        public static final String COLUMN_STATUS ="status";
        public static final String COLUMN_KEYWORDS ="keywords";
        /**
         * Uses the name of SearchManager's suggestion text column, so rows returned by the
         * provider's suggestion query can be shown directly by the search UI.
         */
        public static final String COLUMN_SUGGESTIONS_1 ="suggest_text_1";
        public static final String COLUMN_SOURCEID = "sourceid";

        public static final Uri CATEGORIES_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();

        public static final Uri SUBCATEGORIES_PER_CATEGORY_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBCATEGORIES).build();

        /**
         * Kept private, so callers reach these paths only through the build methods below, which
         * append the segments the provider's patterns require.
         */
        private static final Uri ITEMS_PER_SUBCATEGORY_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS_PER_SUBCATEGORY).build();

        private static final Uri ITEMS_PER_CATEGORY_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS_PER_CATEGORY).build();

        private static final Uri ITEMS_PER_SEARCH_TERMS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS_PER_SEARCH_TERMS).build();

        private static final Uri ITEM_DETAILS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS_DETAILS).build();

        /**
         * Returns the segment after the path prefix; for a path of items_per_category/Dairy this
         * gives Dairy. The URI needs at least two segments, or get(1) throws.
         */
        public static String getCategoryFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * appendPath encodes the value, so a category containing spaces or slashes stays one
         * segment and matches the provider's single-wildcard pattern.
         */
        public static Uri buildItemsListWithCategory(String category) {
            return ITEMS_PER_CATEGORY_URI.buildUpon().appendPath(category).build();
        }

        public static Uri buildSubcategoriesPerCategory(String category) {
            return SUBCATEGORIES_PER_CATEGORY_URI.buildUpon().appendPath(category).build();
        }

        /**
         * Produces two segments after the prefix, matching the provider's two-wildcard pattern,
         * which reads them back as path segments 1 and 2.
         */
        public static Uri buildItemsListWithSubCategory(String category, String subcategory) {
            return ITEMS_PER_SUBCATEGORY_URI.buildUpon().appendPath(category).appendPath(subcategory).build();
        }

        /**
         * The provider lowercases this segment before scoring it against item names, so its case
         * does not affect the search.
         */
        public static Uri buildItemsListWithSearchTerms(String searchTerms) {
            return ITEMS_PER_SEARCH_TERMS_URI.buildUpon().appendPath(searchTerms).build();
        }

        public static Uri buildItemDetails(String itemId) {
            return ITEM_DETAILS_URI.buildUpon().appendPath(itemId).build();
        }
    }
}
