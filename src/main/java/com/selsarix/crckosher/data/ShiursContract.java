package com.selsarix.crckosher.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names the URIs, table and columns for shiurs. The authority must stay equal to ItemsContract's,
 * since one provider and one matcher serve both.
 */
public class ShiursContract {
    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website. The package name of the app
    // is used as the content authority.
    public static final String CONTENT_AUTHORITY = "com.selsarix.crckosher";

    // Use CONTENT_AUTHORITY to create the base of all URI's which apps will use to contact
    // the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Possible paths (appended to base content URI for possible URI's)
    public static final String PATH_SHIURS = "shiurs";
    /**
     * ItemsProvider answers this path with one row per category.
     */
    public static final String PATH_SHIUR_CATEGORIES = "shiur_categories";


    /**
     * URIs built on this path carry the category as their last segment.
     */
    public static final String PATH_SHIUR_PER_CATEGORY = "shiurs_per_category";
    /**
     * The segment after this path is compared against _id.
     */
    public static final String PATH_SHIUR_DETAILS = "shiur_details";


    public static final class ShiursEntry implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHIURS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SHIURS;
        public static final String CONTENT_SHIUR_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SHIURS;

        /**
         * Must match the table that DbHelper creates.
         */
        public static final String SHIURS_TABLE_NAME = "shiurs";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_NUMBER ="number";
        public static final String COLUMN_HALACHA="halacha";
        public static final String COLUMN_DATE_DISPLAY ="datedisplay";
        public static final String COLUMN_TOPICS ="topics";
        public static final String COLUMN_URL ="url";

        public static final Uri CATEGORIES_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHIUR_CATEGORIES).build();
        private static final Uri SHIURS_PER_CATEGORY_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHIUR_PER_CATEGORY).build();
        private static final Uri SHIUR_DETAILS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHIUR_DETAILS).build();

        /**
         * Returns the segment after the path name; for shiurs_per_category/X it gives "X".
         */
        public static String getCategoryFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
        /**
         * Produces shiurs_per_category/{category}; results come back ordered by halacha ascending.
         */
        public static Uri buildShiursListWithCategory(String category) {
            return SHIURS_PER_CATEGORY_URI.buildUpon().appendPath(category).build();
        }
        /**
         * Produces shiur_details/{id}; appendPath encodes the value.
         */
        public static Uri buildShiurDetails(String shiurId) {
            return SHIUR_DETAILS_URI.buildUpon().appendPath(shiurId).build();
        }
    }
}
