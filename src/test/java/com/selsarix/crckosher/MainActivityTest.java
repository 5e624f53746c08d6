/*
 * Drives MainActivity end to end under Robolectric against a content provider that setUp fills.
 * Because the items table is not empty, the home screen never starts DataLoader, so no test
 * touches the network. Robolectric records started activities without running them, so tap and the
 * tests take each started intent from the shadow and build the next MainActivity from it
 * themselves. In this way they walk the home, category, subcategory, item and shiur screens as a
 * user would. rows idles the main looper before reading the list so that pending layout has run.
 */
package com.selsarix.crckosher;

import static com.selsarix.crckosher.data.ItemsProviderTest.item;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.data.ItemsContract.ItemsEntry;
import com.selsarix.crckosher.data.ShiursContract.ShiursEntry;
import com.selsarix.crckosher.utils.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the manifest does and follows its screens with taps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The symbols item is the only one with a picture, and its category has no subcategories,
        // so a tap from home opens the symbols list directly.
        ContentValues symbol = item(6, "cRc", "Recommended Kosher Symbols", "", "");
        symbol.put(ItemsEntry.COLUMN_IMAGE, "crc.png");
        // These HTML details are what the details screen must show as plain text with a line
        // break.
        ContentValues milk = item(1, "Milk (Dairy)", "Dairy", "Milk", "");
        milk.put(ItemsEntry.COLUMN_DETAILS, "<b>Cholov Stam</b><br>Acceptable");
        // Dairy gets two subcategories, Milk and Spreads, while Bakery and Passover Foods get only
        // empty ones.
        context.getContentResolver().bulkInsert(ItemsEntry.CONTENT_URI, new ContentValues[]{milk,
                item(2, "Chocolate Milk", "Dairy", "Milk", ""), item(3, "Butter", "Dairy", "Spreads", ""),
                item(4, "Bread", "Bakery", "", ""), item(5, "Passover Cake", "Passover Foods", "", ""), symbol});
        // A solid red 8x8 picture is saved under the item's image name in the images directory,
        // where the symbols screen reads it; a test later checks pixel (4, 4).
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        new ImageSaver(context).setFileName("crc.png").setDirectoryName("images").save(red);

        // Each row is id, category, halacha and topics; two Shabbos shiurs and one Brachos shiur
        // give a shiurim screen with two categories.
        String[][] shiurs = {{"1", "Shabbos", "Cooking", "Bishul"}, {"2", "Shabbos", "Blech", "Hot plates"},
                {"3", "Brachos", "Order", "Precedence"}};
        ContentValues[] values = new ContentValues[shiurs.length];
        for (int i = 0; i < shiurs.length; i++) {
            values[i] = new ContentValues();
            values[i].put(ShiursEntry.COLUMN_ID, shiurs[i][0]);
            values[i].put(ShiursEntry.COLUMN_CATEGORY, shiurs[i][1]);
            values[i].put(ShiursEntry.COLUMN_HALACHA, shiurs[i][2]);
            values[i].put(ShiursEntry.COLUMN_TOPICS, shiurs[i][3]);
            // The URL ends with the id, so the tapped row can be identified from the started
            // intent.
            values[i].put(ShiursEntry.COLUMN_URL, "http://localhost/shiur/" + shiurs[i][0]);
        }
        context.getContentResolver().bulkInsert(ShiursEntry.CONTENT_URI, values);
    }

    private static MainActivity start(Intent intent) {
        // setup runs create, start, resume and visible, so onCreate's queries have already run
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static List<View> rows(Activity activity) {
        // Runs pending main-thread work, such as the RecyclerView layout pass, before the children
        // are counted; only laid-out rows are children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the row that shows this text and returns the screen that the tap starts. */
    private static MainActivity tap(Activity activity, int id, String text) {
        // A text that is not on screen gives indexOf -1, and get(-1) throws, so the test fails at
        // the tap.
        rows(activity).get(texts(activity, id).indexOf(text)).performClick();
        // The click only records the intent; starting it here builds the next screen.
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private static MainActivity home() {
        // ACTION_MAIN with no data takes onCreate's home branch.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void homeListsTheCategoriesWithTheirIcons() {
        MainActivity home = home();
        // Categories come back in alphabetical order, one per distinct category.
        assertEquals(List.of("Bakery", "Dairy", "Passover Foods", "Recommended Kosher Symbols"),
                texts(home, R.id.category_field));
        // Row 3 is the symbols category, which shows the Torah icon.
        ImageView icon = rows(home).get(3).findViewById(R.id.category_icon);
        assertEquals(R.mipmap.ic_torah_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
    }

    @Test
    public void aCategoryReachesItsSubCategoriesAndOneWithoutReachesItsItems() {
        MainActivity subcategories = tap(home(), R.id.category_field, "Dairy");
        assertEquals(List.of("Milk", "Spreads"), texts(subcategories, R.id.category_field));
        assertEquals(View.GONE, subcategories.findViewById(R.id.search).getVisibility());
        // Bakery has no subcategory rows, so its tap lands straight on the items screen.
        assertEquals(List.of("Bread"), texts(tap(home(), R.id.category_field, "Bakery"), R.id.item_title_field));
    }

    @Test
    public void aSubCategoryReachesItsItems() {
        MainActivity items = tap(tap(home(), R.id.category_field, "Dairy"), R.id.category_field, "Milk");
        // Items are in letter order, so Chocolate Milk comes before Milk (Dairy).
        assertEquals(List.of("Chocolate Milk", "Milk (Dairy)"), texts(items, R.id.item_title_field));
    }

    @Test
    public void theKosherSymbolsShowTheirPictures() {
        MainActivity symbols = tap(home(), R.id.category_field, "Recommended Kosher Symbols");
        assertEquals(List.of("cRc"), texts(symbols, R.id.title));
        ImageView picture = rows(symbols).get(0).findViewById(R.id.img);
        // The centre pixel checks that the picture shown is the red one saved in setUp.
        assertEquals(Color.RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4));
    }

    @Test
    public void anItemShowsItsDetailsAsText() {
        MainActivity items = tap(tap(home(), R.id.category_field, "Dairy"), R.id.category_field, "Milk");
        MainActivity details = tap(items, R.id.item_title_field, "Milk (Dairy)");
        // The <b> tags are dropped and <br> becomes a newline.
        assertEquals(List.of("Cholov Stam\nAcceptable"), texts(details, R.id.category_field));
    }

    /**
     * Needs the searchable shadow so the home SearchView gets searchable info and a submit starts
     * an ACTION_SEARCH intent.
     */
    @Test
    @Config(shadows = SearchablesShadow.class)
    public void aSearchListsItsResultsInScoreOrderAndAPickedSuggestionSearchesToo() throws Exception {
        MainActivity home = home();
        SearchView searchView = home.findViewById(R.id.search);
        // Submits at once; the search intent comes back as the next started activity.
        searchView.setQuery("milk", true);
        Intent search = shadowOf(home).getNextStartedActivity();
        // Milk (Dairy) ranks before Chocolate Milk because search results keep score order rather
        // than letter order.
        assertEquals(List.of("Milk (Dairy)", "Chocolate Milk"), texts(start(search), R.id.item_title_field));

        // Robolectric shows the window without telling the app, and a hidden SearchView asks for no
        // suggestions.
        ReflectionHelpers.callInstanceMethod(home.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Types without submitting, which makes the SearchView ask for suggestions.
        searchView.setQuery("Chocolate", false);
        AutoCompleteTextView box = searchView.findViewById(
                Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        // Suggestions are filtered off the main thread, so this polls up to 250 times at 20 ms,
        // about 5 seconds, idling the looper each time so the result gets delivered.
        for (int i = 0; i < 250 && searchView.getSuggestionsAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());
        // Calls the box's click listener directly with position 0, the one suggestion for
        // "Chocolate".
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent suggestion = shadowOf(home).getNextStartedActivity();
        // The started intent carries the typed text as USER_QUERY, and the next check shows that
        // MainActivity searches with it.
        assertEquals("Chocolate", suggestion.getStringExtra(SearchManager.USER_QUERY));
        assertEquals(List.of("Chocolate Milk"), texts(start(suggestion), R.id.item_title_field));
    }

    /** Robolectric's SearchManager knows no searchable: this one reads the app's, as Android does. */
    @Implements(SearchManager.class)
    public static class SearchablesShadow {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            Context context = RuntimeEnvironment.getApplication();
            // getActivityMetaData is a hidden method, so it is reached by reflection and given the
            // app's searchable XML.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(XmlPullParser.class, context.getResources().getXml(R.xml.searchable)),
                    ClassParameter.from(ComponentName.class, component));
        }
    }

    @Test
    public void theShiurimButtonReachesShiurimAndATapOpensItsUrl() {
        MainActivity home = home();
        home.findViewById(R.id.shiurim_button).performClick();
        MainActivity categories = start(shadowOf(home).getNextStartedActivity());
        // Shiur categories are listed alphabetically and once each.
        assertEquals(List.of("Brachos", "Shabbos"), texts(categories, R.id.category_field));
        MainActivity shiurs = tap(categories, R.id.category_field, "Shabbos");
        // Blech, id 2, is listed first, so the URL of row 0 below ends in 2.
        assertEquals(List.of("Rabbi Mendelsohn - Blech", "Rabbi Mendelsohn - Cooking"), texts(shiurs, R.id.shiur_title_field));
        rows(shiurs).get(0).performClick();
        Intent view = shadowOf(shiurs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/shiur/2", view.getDataString());
    }
}
