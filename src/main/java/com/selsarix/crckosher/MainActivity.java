/*
 * Drives every screen of the guide from one activity class. The intent's data URI, or a search
 * action rewritten into a search URI, picks which adapter fills the shared RecyclerView and which
 * content-provider query feeds it. A tap never changes the current screen: it builds the next URI
 * and starts a fresh MainActivity with it through open. The home screen has no URI; it also wires
 * the search box and the shiurim button. When the categories table is empty, home starts a
 * DataLoader run on a background thread, guarded by mLoadStarted, and lists the categories again
 * when the run ends.
 */
package com.selsarix.crckosher;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.adapters.HechshersAdapter;
import com.selsarix.crckosher.adapters.ItemCategoriesAdapter;
import com.selsarix.crckosher.adapters.ItemDetailsAdapter;
import com.selsarix.crckosher.adapters.ItemSubCategoriesAdapter;
import com.selsarix.crckosher.adapters.ItemsListAdapter;
import com.selsarix.crckosher.adapters.ShiurCategoriesAdapter;
import com.selsarix.crckosher.adapters.ShiursListAdapter;
import com.selsarix.crckosher.api.DataLoader;
import com.selsarix.crckosher.data.ItemsContract;
import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;
import com.selsarix.crckosher.models.Item;

import java.util.List;

/**
 * Serves every screen. Its intent data is the content URI that it lists, none on the home screen,
 * and each tap starts a new MainActivity for the next URI, so Back goes back.
 */
public class MainActivity extends Activity {

    // Its items are the kosher symbols, which carry pictures.
    private static final String KOSHER_SYMBOLS = "Recommended Kosher Symbols";

    /**
     * The one list that every screen shows; each branch of onCreate only chooses its adapter.
     */
    private RecyclerView mList;
    /**
     * Set when the first background load begins, so the showCategories call that follows the load
     * never starts a second one, even when the load stored nothing and the table is still empty.
     * It is not saved in the Bundle, so a recreated home screen starts at false.
     */
    private boolean mLoadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A search arrives with no data URI; it is rewritten into a search-terms URI here so the
        // switch below handles it like any other list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A picked suggestion sends the typed text as USER_QUERY and no QUERY.
            String query = intent.getStringExtra(SearchManager.QUERY);
            uri = ItemsEntry.buildItemsListWithSearchTerms(
                    query != null ? query : intent.getStringExtra(SearchManager.USER_QUERY));
        }
        // No URI and no search means the home screen. Only this screen keeps the search box and
        // shiurim button; every other screen hides them below.
        if (uri == null) {
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            ((SearchView) findViewById(R.id.search)).setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            findViewById(R.id.shiurim_button).setOnClickListener(v -> open(ShiursEntry.CATEGORIES_URI));
            showCategories();
            return;
        }
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.shiurim_button).setVisibility(View.GONE);

        // The first path segment selects the screen, and the category-based cases read the second
        // segment as the category. A first segment that matches no case sets no adapter and leaves
        // the list empty.
        List<String> segments = uri.getPathSegments();
        switch (segments.get(0)) {
            case ItemsContract.PATH_SUBCATEGORIES: {
                // The provider reads no path segment here, only the selection.
                String category = segments.get(1);
                ItemSubCategoriesAdapter adapter = new ItemSubCategoriesAdapter(this,
                        subcategory -> open(ItemsEntry.buildItemsListWithSubCategory(category, subcategory)));
                adapter.swapCursor(query(uri, null, ItemsEntry.COLUMN_CATEGORY + " = ?", category));
                mList.setAdapter(adapter);
                break;
            }
            case ItemsContract.PATH_ITEMS_PER_CATEGORY:
            case ItemsContract.PATH_ITEMS_PER_SUBCATEGORY:
                // Only this category's list uses the picture adapter, whether it is reached by
                // category or by subcategory.
                if (KOSHER_SYMBOLS.equals(segments.get(1))) {
                    HechshersAdapter adapter = new HechshersAdapter(this, this::openItem);
                    adapter.swapCursor(query(uri, new String[]{ItemsEntry.COLUMN_ID, ItemsEntry.COLUMN_NAME,
                            ItemsEntry.COLUMN_IMAGE}, null));
                    mList.setAdapter(adapter);
                } else {
                    showItems(uri, true);
                }
                break;
            case ItemsContract.PATH_ITEMS_PER_SEARCH_TERMS:
                // Score order, so no letters.
                showItems(uri, false);
                break;
            case ItemsContract.PATH_ITEMS_DETAILS: {
                // Rows on the details screen do nothing when tapped.
                ItemDetailsAdapter adapter = new ItemDetailsAdapter(this, details -> { });
                adapter.swapCursor(query(uri, new String[]{ItemsEntry.COLUMN_DETAILS}, null));
                mList.setAdapter(adapter);
                break;
            }
            case ShiursContract.PATH_SHIUR_CATEGORIES: {
                ShiurCategoriesAdapter adapter = new ShiurCategoriesAdapter(this,
                        category -> open(ShiursEntry.buildShiursListWithCategory(category)));
                adapter.swapCursor(query(uri, new String[]{ShiursEntry.COLUMN_CATEGORY}, null));
                mList.setAdapter(adapter);
                break;
            }
            case ShiursContract.PATH_SHIUR_PER_CATEGORY: {
                // All columns, in the table's order, which the adapter's column numbers expect.
                ShiursListAdapter adapter = new ShiursListAdapter(this,
                        shiur -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shiur.get_url()))));
                adapter.swapCursor(query(uri, null, null));
                mList.setAdapter(adapter);
                break;
            }
        }
    }

    /**
     * Lists the item categories. On a first start the database is empty: the server's data is
     * loaded off the main thread, and the categories are listed again when that ends.
     */
    private void showCategories() {
        // The cursor is used even when it is empty, because the adapter below is set either way;
        // the empty list stays until the load ends.
        Cursor cursor = query(ItemsEntry.CATEGORIES_URI, new String[]{ItemsEntry.COLUMN_CATEGORY}, null);
        if (cursor.getCount() == 0 && !mLoadStarted) {
            mLoadStarted = true;
            // The loader gets the application context rather than the activity, because the thread
            // can outlive this screen.
            DataLoader loader = new DataLoader(getApplicationContext(), getString(R.string.server_url));
            new Thread(() -> {
                loader.run();
                // Back on the main thread this queries again; mLoadStarted is now true, so this
                // pass only swaps in the new rows.
                runOnUiThread(this::showCategories);
            }).start();
        }
        ItemCategoriesAdapter adapter = new ItemCategoriesAdapter(this, this::openCategory);
        adapter.swapCursor(cursor);
        mList.setAdapter(adapter);
    }

    /**
     * Chooses the next screen by counting subcategory rows. Dairy, whose items have Milk and
     * Spreads, gets two and opens the subcategories screen. In the tests, Bakery, whose only item
     * has an empty subcategory, gets none and opens its items directly.
     */
    private void openCategory(String category) {
        Cursor subcategories = query(ItemsEntry.buildSubcategoriesPerCategory(category), null,
                ItemsEntry.COLUMN_CATEGORY + " = ?", category);
        boolean hasSubcategories = subcategories.getCount() > 0;
        // Only the count was needed, so the cursor is closed here rather than handed to an
        // adapter.
        subcategories.close();
        open(hasSubcategories ? ItemsEntry.buildSubcategoriesPerCategory(category)
                : ItemsEntry.buildItemsListWithCategory(category));
    }

    /**
     * onCreate passes true for category and subcategory lists and false for search results. The
     * projection matches the four columns that AdaptersTest builds for this adapter.
     */
    private void showItems(Uri uri, boolean letters) {
        ItemsListAdapter adapter = new ItemsListAdapter(this, this::openItem, letters);
        adapter.swapCursor(query(uri, new String[]{ItemsEntry.COLUMN_ID, ItemsEntry.COLUMN_NAME,
                ItemsEntry.COLUMN_STATUS, ItemsEntry.COLUMN_DETAILS}, null));
        mList.setAdapter(adapter);
    }

    private void openItem(Item item) {
        // An item is opened by its _id, turned into the text segment of a details URI.
        open(ItemsEntry.buildItemDetails(String.valueOf(item.get_id())));
    }

    private void open(Uri uri) {
        // No action is set, so the new screen skips the ACTION_SEARCH branch and reads only the
        // data URI.
        startActivity(new Intent(this, MainActivity.class).setData(uri));
    }

    private Cursor query(Uri uri, String[] projection, String selection, String... selectionArgs) {
        // The sort order is null, so each list's order comes from the provider for that URI.
        return getContentResolver().query(uri, projection, selection, selectionArgs, null);
    }
}
