/*
 * Checks each adapter on its own by feeding it a MatrixCursor with the columns that MainActivity's
 * queries project, then laying out a real RecyclerView and reading the bound row views. row builds
 * a fresh RecyclerView for each lookup, so every call binds the requested position again from the
 * adapter's current cursor.
 */
package com.selsarix.crckosher.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binds the adapters on a RecyclerView and reads the rows that they show. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays out at exactly 480x4000, tall enough for every row these tests add. A
     * position left off screen would have no holder and fail with a NullPointerException.
     */
    private View row(RecyclerView.Adapter<?> adapter, int position) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesShowMappedPassoverAndDefaultIcons() {
        ItemCategoriesAdapter adapter = new ItemCategoriesAdapter(context, category -> { });
        MatrixCursor cursor = new MatrixCursor(new String[]{"category"});
        cursor.addRow(new Object[]{"Beverages"});
        cursor.addRow(new Object[]{"Passover Foods"});
        cursor.addRow(new Object[]{"Spices"});
        adapter.swapCursor(cursor);
        // Beverages maps to the bottle icon, Passover Foods to the matzah, and Spices, which has
        // no mapping, to the default icon.
        int[] icons = {R.mipmap.ic_bottle_icon, R.mipmap.matzah, R.mipmap.ic_default_category_icon};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(adapter, i).findViewById(R.id.category_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void itemSubtitlesBoldTheStatusAndShortenBerachos() {
        ItemsListAdapter adapter = new ItemsListAdapter(context, item -> { });
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "status", "details"});
        cursor.addRow(new Object[]{1, "Apple Juice", "Kosher", "<b>Pareve</b>\r\nCholov"});
        cursor.addRow(new Object[]{2, "Bagels", "", "Pas Yisroel"});
        cursor.addRow(new Object[]{3, "Bread", "Not recommended", ""});
        cursor.addRow(new Object[]{4, "Cake (Berachos)", "See note",
                "Recite the bracha of Mezonos before eating, and Al Hamichya afterwards"});
        // Unlike row 3, these details name no bracha, and the subtitle becomes "Kosher, See
        // details".
        cursor.addRow(new Object[]{5, "Rice (Berachos)", "Kosher", "It depends. Ask."});
        adapter.swapCursor(cursor);
        // When both parts exist, the subtitle joins status and details with ", ", as in "Kosher,
        // PareveCholov". When one is empty only the other shows, and the HTML tags and CR LF in
        // row 0 leave no text.
        String[] subtitles = {"Kosher, PareveCholov", "Pas Yisroel", "Not recommended", "Mezonos / Al Hamichya",
                "Kosher, See details"};
        // Bold covers the status plus its separator: "Kosher, " is 8 characters and "Not
        // recommended" alone is 15. Row 1's status is empty and row 3's Berachos subtitle shows no
        // status, so both end at 0.
        int[] boldEnds = {8, 0, 15, 0, 8};
        for (int i = 0; i < subtitles.length; i++) {
            Spanned subtitle = (Spanned) ((TextView) row(adapter, i).findViewById(R.id.item_subtitle_field)).getText();
            assertEquals(subtitles[i], subtitle.toString());
            // An empty status gives a span of no length, which Android drops.
            StyleSpan[] bold = subtitle.getSpans(0, subtitle.length(), StyleSpan.class);
            assertEquals(boldEnds[i], bold.length == 0 ? 0 : subtitle.getSpanEnd(bold[0]));
            if (bold.length > 0) {
                assertEquals(Typeface.BOLD, bold[0].getStyle());
            }
        }
        assertEquals("Cake (Berachos)", text(row(adapter, 3), R.id.item_title_field));
        // Section names are the first letter of each row's name: position 0, Apple Juice, gives A;
        // position 2, Bread, gives B; position 4, Rice, gives R.
        assertEquals("A", adapter.getSectionName(0));
        assertEquals("B", adapter.getSectionName(2));
        assertEquals("R", adapter.getSectionName(4));
        // The same cursor handed in again, now on its first row, still maps every row.
        adapter.swapCursor(cursor);
        assertEquals("A", adapter.getSectionName(0));
        assertEquals("R", adapter.getSectionName(4));
    }

    @Test
    public void hechshersHideThePictureOfARowWithoutImage() {
        HechshersAdapter adapter = new HechshersAdapter(context, item -> { });
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "image"});
        cursor.addRow(new Object[]{1, "cRc", "crc.png"});
        // An empty image name marks a row without a picture.
        cursor.addRow(new Object[]{2, "OU", ""});
        adapter.swapCursor(cursor);
        assertEquals("cRc", text(row(adapter, 0), R.id.title));
        assertEquals(View.VISIBLE, row(adapter, 0).findViewById(R.id.img).getVisibility());
        // INVISIBLE keeps the image's space in the row, unlike GONE.
        assertEquals(View.INVISIBLE, row(adapter, 1).findViewById(R.id.img).getVisibility());
    }
}
