/*
 * Creates and versions the SQLite file that ItemsProvider reads, with two tables built from the
 * column names in ItemsContract and ShiursContract. On an upgrade both tables are dropped and
 * rebuilt empty, so stored rows last only while the version stays the same.
 */
package com.selsarix.crckosher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes both
     * tables.
     */
    public static final int DATABASE_VERSION = 7;

    public static final String DATABASE_NAME =  "crckosher.db";

    /**
     * suggest_text_1 is the column name SearchManager reads for a suggestion's first text line,
     * and _id is the key column that Android cursor adapters require.
     */
    private static final String SQL_ITEMS_TABLE_CREATE =
            "CREATE TABLE " + ItemsEntry.ITEMS_TABLE_NAME + " (" +
                    ItemsEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ItemsEntry.COLUMN_NAME + " TEXT, " +
                    ItemsEntry.COLUMN_CATEGORY + " TEXT, " +
                    ItemsEntry.COLUMN_SUBCATEGORY + " TEXT, " +
                    ItemsEntry.COLUMN_IMAGE + " TEXT, " +
                    ItemsEntry.COLUMN_DETAILS + " TEXT, " +
                    ItemsEntry.COLUMN_STATUS + " TEXT, " +
                    ItemsEntry.COLUMN_KEYWORDS + " TEXT, " +
                    ItemsEntry.COLUMN_SUGGESTIONS_1 + " TEXT, " +
                    ItemsEntry.COLUMN_SOURCEID + " INTEGER" +
                    ");";

    private static final String SQL_SHIURS_TABLE_CREATE =
            "CREATE TABLE " + ShiursEntry.SHIURS_TABLE_NAME + " (" +
                    ShiursEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ShiursEntry.COLUMN_CATEGORY + " TEXT, " +
                    ShiursEntry.COLUMN_NUMBER + " INTEGER, " +
                    ShiursEntry.COLUMN_HALACHA + " TEXT, " +
                    ShiursEntry.COLUMN_DATE_DISPLAY + " TEXT, " +
                    ShiursEntry.COLUMN_TOPICS + " TEXT, " +
                    ShiursEntry.COLUMN_URL + " TEXT" +
                    ");";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_ITEMS_TABLE_CREATE);
        sqLiteDatabase.execSQL(SQL_SHIURS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ItemsEntry.ITEMS_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ShiursEntry.SHIURS_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
