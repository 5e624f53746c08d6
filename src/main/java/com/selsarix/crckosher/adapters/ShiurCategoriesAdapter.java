/*
 * Lists category names from column 0 of a Cursor in the category row layout and sends the tapped
 * name to the caller's handler. The cursor arrives through swapCursor, which refreshes the list.
 * Binding and clicks both move that one cursor to their row before reading it. With no cursor, the
 * list has zero rows.
 */
package com.selsarix.crckosher.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.R;

public class ShiurCategoriesAdapter extends RecyclerView.Adapter<ShiurCategoriesAdapter.ShiurCategoriesAdapterViewHolder> {

    public interface ShiurCategoriesAdapterOnClickHandler {
        void onClick(String category);
    }

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final ShiurCategoriesAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;


    public ShiurCategoriesAdapter(Context context, ShiurCategoriesAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public ShiurCategoriesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext)
        .inflate(R.layout.category_list_item_layout, parent, false);
        view.setFocusable(true);
        return new ShiurCategoriesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShiurCategoriesAdapterViewHolder holder, int position) {
        // Moving first matters because onClick or an earlier bind may have left the shared cursor
        // on another row.
        mCursor.moveToPosition(position);

        String category = mCursor.getString(0);

        // The name is shown untrimmed, and the icon view keeps its layout default.
        holder.categoryView.setText(category);
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * A null cursor empties the list. The caller still owns both the old and the new cursor, since
     * neither is closed here.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }


    class ShiurCategoriesAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView categoryView;
        final ImageView categoryIconImageView;

        ShiurCategoriesAdapterViewHolder(View itemView) {
            super(itemView);

            categoryView = itemView.findViewById(R.id.category_field);
            categoryIconImageView = itemView.findViewById(R.id.category_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's adapter position at tap time picks the row whose name is reported.
            int adapterPosition = getAdapterPosition();

            mCursor.moveToPosition(adapterPosition);
            String category = mCursor.getString(0);
            mClickHandler.onClick(category);
        }
    }
}
