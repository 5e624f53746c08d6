/*
 * Renders each cursor row's HTML text into the category row's text field, one list row per cursor
 * row. The cursor comes in through swapCursor, which refreshes the list. Until a cursor is set,
 * the list is empty.
 */
package com.selsarix.crckosher.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.R;

/**
 * Uses the category row layout and shows column 0, the details, rendered from HTML as text. Taps
 * reach an empty onClick, and the handler is never called.
 */
public class ItemDetailsAdapter extends RecyclerView.Adapter<ItemDetailsAdapter.ItemDetailsAdapterViewHolder> {

    public interface ItemDetailsAdapterOnClickHandler {
        void onClick(String category);
    }

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final ItemDetailsAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;


    public ItemDetailsAdapter(Context context, ItemDetailsAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public ItemDetailsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.category_list_item_layout, parent, false);
        view.setFocusable(true);
        return new ItemDetailsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemDetailsAdapterViewHolder holder, int position) {
        // Moves the shared cursor to the requested row before reading. Html.fromHtml with
        // FROM_HTML_MODE_LEGACY turns tags into styled spans and separates block elements with
        // blank lines. This two-argument overload exists only from API level 24.
        mCursor.moveToPosition(position);
        holder.categoryView.setText(Html.fromHtml(mCursor.getString(0), Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * Replacing the cursor with null makes the list report zero items. The previous cursor stays
     * open and remains the caller's to manage.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }


    class ItemDetailsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView categoryView;

        ItemDetailsAdapterViewHolder(View itemView) {
            super(itemView);

            // Only the text field is looked up. The icon view that the other adapters read from
            // this layout is left as the layout defines it.
            categoryView = itemView.findViewById(R.id.category_field);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
