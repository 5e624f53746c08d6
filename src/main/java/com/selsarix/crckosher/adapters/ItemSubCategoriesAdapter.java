/*
 * Lists subcategory names from column 0 of a Cursor in the category row layout and reports the
 * tapped name to the caller's handler. swapCursor sets the cursor and refreshes the list. Binding
 * and clicks each move that shared cursor to their row before reading it. No icon is set, so the
 * icon view shows whatever the layout defines.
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

public class ItemSubCategoriesAdapter extends RecyclerView.Adapter<ItemSubCategoriesAdapter.SubCategoriesAdapterViewHolder> {

    public interface CategoriesAdapterOnClickHandler {
        void onClick(String category);
    }

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final CategoriesAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;


    public ItemSubCategoriesAdapter(Context context, CategoriesAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public SubCategoriesAdapterViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.category_list_item_layout, parent, false);
        view.setFocusable(true);
        return new SubCategoriesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCategoriesAdapterViewHolder holder, int position) {
        // Unlike the top-level categories list, the name is shown exactly as stored, with no
        // trimming and no icon choice.
        mCursor.moveToPosition(position);

        String category = mCursor.getString(0);
        holder.categoryView.setText(category);
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * Null clears the list through getItemCount. The replaced cursor is not closed here.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }


    class SubCategoriesAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView categoryView;
        final ImageView categoryIconImageView;

        SubCategoriesAdapterViewHolder(View itemView) {
            super(itemView);

            categoryView = itemView.findViewById(R.id.category_field);
            categoryIconImageView = itemView.findViewById(R.id.category_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the holder at tap time, so the reported name matches the row
            // currently shown there.
            int adapterPosition = getAdapterPosition();

            mCursor.moveToPosition(adapterPosition);
            String category = mCursor.getString(0);
            mClickHandler.onClick(category);
        }
    }
}
