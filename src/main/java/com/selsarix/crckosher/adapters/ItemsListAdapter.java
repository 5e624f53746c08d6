/*
 * Shows items from a Cursor as a title plus a subtitle built from the status and cleaned-up
 * details, and gives the fast-scroll bar a letter for each position. swapCursor is the entry point
 * for data: besides storing the cursor, it scans every row once to build the sections array and
 * the position-to-section map that getSectionName reads. It then rewinds the cursor and refreshes
 * the list. Binding reads columns by name ("name", "status", "details"), while the section scan
 * and clicks read by index, with column 0 as the id and column 1 as the name.
 */
package com.selsarix.crckosher.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.selsarix.crckosher.R;
import com.selsarix.crckosher.models.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemsListAdapter extends RecyclerView.Adapter<ItemsListAdapter.ItemsAdapterViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public interface ItemsAdapterOnClickHandler {
        void onClick(Item obj);
    }

    private final Context mContext;
    private final ItemsAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;
    private final String TAG = "MainActivity";

    /**
     * Holds the distinct first letters in cursor order. The values in positionToSectionMap are
     * indexes into this array.
     */
    String[] sections = new String[0];
    Map<Integer, Integer> positionToSectionMap = new HashMap<>();
    /**
     * When this is false, getSectionName returns an empty label, so the section tables are still
     * built but never read.
     */
    boolean alphabeticScrollingEnabled = true;

    @Override
    public String getSectionName(int position) {
        if (alphabeticScrollingEnabled == false) {
            return "";
        }

        // The position must have been mapped by the last swapCursor. An unmapped position yields
        // null, and unboxing it throws.
        return sections[positionToSectionMap.get(position)];
    }


    public ItemsListAdapter(Context context, ItemsAdapterOnClickHandler clickHandler, boolean alphabeticScrollingEnabled) {
        mContext = context;
        mClickHandler = clickHandler;
        this.alphabeticScrollingEnabled = alphabeticScrollingEnabled;
    }

    /**
     * Defaults to alphabetic sections turned on.
     */
    public ItemsListAdapter(Context context, ItemsAdapterOnClickHandler clickHandler) {
        this(context, clickHandler, true);
    }

    @Override
    public ItemsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_item_layout, parent, false);
        view.setFocusable(true);
        return new ItemsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemsAdapterViewHolder holder, int position) {
        mCursor.moveToPosition(position);

        String title = mCursor.getString(mCursor.getColumnIndex("name"));

        holder.itemsTitleTextView.setText(title);

        String status = mCursor.getString(mCursor.getColumnIndex("status"));
        String details = mCursor.getString(mCursor.getColumnIndex("details"));
        // HTML tags and line breaks are removed so the subtitle stays one plain line. Empty
        // details skip both passes.
        if (!details.isEmpty())
            details = removeNewlines(removeHtml(details));

        // Titles containing "(berachos)" in any letter case get condensed details, and a "see
        // note" status in any case is blanked.
        if (title.toLowerCase().contains("(berachos)")) {
            details = getDetailsForBrachos(details);
            if (status.equalsIgnoreCase("see note")) {
                status = "";
            }
        }

        String subtitleText;
        // If either part is empty, the parts are joined with no separator: status "OK" with empty
        // details gives "OK". Otherwise ", " joins them.
        if (status.isEmpty() || details.isEmpty()) {
            subtitleText = status + details;
        } else {
            subtitleText = status + ", " + details;
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(subtitleText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers the status plus the ", " separator when both parts exist. For
        // example, status "OK" with details "Dairy" bolds positions 0 to 4, which is "OK, ". An
        // empty status bolds nothing (0 to 0).
        stringBuilder.setSpan(boldSpan, 0, status.isEmpty() ? 0 : (details.isEmpty() ? status.length() : status.length() + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.itemsSubtitleTextView.setText(stringBuilder);
    }

    private String removeHtml(String details) {
        // Deletes every run from '<' to the next '>'. Character entities such as &amp; stay as
        // written.
        return details.replaceAll("\\<[^>]*>", "");
    }

    private String removeNewlines(String details) {
        return details.replaceAll("\\n", "").replaceAll("\\r", "");
    }

    /**
     * Condenses a one-sentence description to "before / after". For example, "Recite the bracha of
     * Shehakol before eating, and Borei Nefashos afterwards" becomes "Shehakol / Borei Nefashos".
     * A single trailing period still counts as one piece, because split drops trailing empty
     * strings. More than one piece gives "See details". A missing " before eating, and " makes
     * index 1 throw, which the catch also turns into "See details".
     */
    private String getDetailsForBrachos(String details) {
        try {
            String[] s = details.split("\\.");
            if (s.length > 1) {
                return "See details";
            } else {
                return s[0].split(" before eating, and ")[0].replace("Recite the bracha of ", "") + " / " +
                        s[0].split(" before eating, and ")[1].replace(" afterwards", "");
            }
        } catch (Exception e) {
            return "See details";
        }
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;

        // map each position to the section of its first letter
        positionToSectionMap.clear();

        if (mCursor == null) {
            sections = new String[0];
            notifyDataSetChanged();
            return;
        }

        ArrayList<String> sectionList = new ArrayList<>();
        String lastSectionKey = null;
        int idx = 0;
        int sectionArrayIndex = -1;
        // The scan starts before the first row, wherever the cursor was left. A new section starts
        // whenever the first letter changes, so names should arrive sorted; an empty name throws here.
        mCursor.moveToPosition(-1);
        while (mCursor.moveToNext()) {
            final String itemName = mCursor.getString(1);
            final String firstChar = (""+itemName.charAt(0)).toUpperCase();

            if (!firstChar.equals(lastSectionKey)) {
                lastSectionKey = firstChar;
                sectionList.add(firstChar);
                sectionArrayIndex++;
            }

            positionToSectionMap.put(idx, sectionArrayIndex);
            idx++;
        }

        // Copies the collected letters into the array that getSectionName indexes.
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        // Leaves the cursor on the first row after the scan. Binding and clicks reposition it
        // anyway.
        mCursor.moveToFirst();
        notifyDataSetChanged();
    }

    class ItemsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final TextView itemsTitleTextView;
        final TextView itemsSubtitleTextView;

        ItemsAdapterViewHolder(View itemView) {
            super(itemView);

            itemsTitleTextView = itemView.findViewById(R.id.item_title_field);
            itemsSubtitleTextView = itemView.findViewById(R.id.item_subtitle_field);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the id (column 0) and name (column 1) are copied into the Item. The status and
            // details are not.
            int adapterPosition = getAdapterPosition();

            mCursor.moveToPosition(adapterPosition);
            int id = mCursor.getInt(0);
            String name = mCursor.getString(1);

            Item item = new Item();
            item.set_id(id);
            item.set_name(name);
            mClickHandler.onClick(item);
        }


    }


}
