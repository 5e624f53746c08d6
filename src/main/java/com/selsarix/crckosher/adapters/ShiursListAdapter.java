/*
 * Shows shiur rows from a Cursor as a title line and a details line, and turns a tap into a Shiur
 * for the caller's handler. swapCursor supplies the cursor and refreshes the list. Binding reads
 * column 3 as the title and column 5 as the details. A click reads column 1 as the category,
 * column 3 as the halacha and column 6 as the URL. Both move the same cursor to their row before
 * reading, and the list is empty until a cursor is set.
 */
package com.selsarix.crckosher.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.R;
import com.selsarix.crckosher.models.Shiur;

public class ShiursListAdapter extends RecyclerView.Adapter<ShiursListAdapter.ShiursAdapterViewHolder> {

    public interface ShiursAdapterOnClickHandler {
        void onClick(Shiur obj);
    }

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final ShiursAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;


    public ShiursListAdapter(Context context, ShiursAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public ShiursAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.shiur_list_item_layout, parent, false);
        view.setFocusable(true);
        return new ShiursAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShiursAdapterViewHolder holder, int position) {
        mCursor.moveToPosition(position);

        String title = mCursor.getString(3);
        String details = mCursor.getString(5);

        // The title is prefixed with a fixed speaker label and " - ". The details text is shown
        // exactly as stored.
        holder.ShiursTextView.setText("Rabbi Mendelsohn - " + title);
        holder.ShiursDetailsView.setText(details);
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * Passing null empties the list through getItemCount. The old cursor is not closed here.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }


    class ShiursAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView ShiursTextView;
        final TextView ShiursDetailsView;

        ShiursAdapterViewHolder(View itemView) {
            super(itemView);

            ShiursTextView = itemView.findViewById(R.id.shiur_title_field);
            ShiursDetailsView = itemView.findViewById(R.id.shiur_details_field);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();

            // Column 3 serves both as the displayed title and as the halacha passed on, so the
            // tapped Shiur's halacha matches the title the user saw.
            mCursor.moveToPosition(adapterPosition);
            String category = mCursor.getString(1);
            String halacha = mCursor.getString(3);
            String url = mCursor.getString(6);

            Shiur shiur = new Shiur();
            shiur.set_category(category);
            shiur.set_halacha(halacha);
            shiur.set_url(url);

            mClickHandler.onClick(shiur);
        }
    }
}
