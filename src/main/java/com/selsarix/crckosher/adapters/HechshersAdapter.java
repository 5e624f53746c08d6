/*
 * Shows the rows of a Cursor as a list of titles, each with an optional image loaded from a saved
 * file, and turns a tap into an Item for the caller's handler. The caller supplies rows through
 * swapCursor, which replaces the shared cursor and refreshes the list. Binding and clicks both
 * move that one cursor to the row they need. They read column 0 as the id, column 1 as the title
 * and column 2 as the image file name. Until a cursor is swapped in, the list reports zero rows,
 * so no binding happens.
 */
package com.selsarix.crckosher.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.crckosher.R;
import com.selsarix.crckosher.models.Item;
import com.selsarix.crckosher.utils.ImageSaver;

public class HechshersAdapter extends RecyclerView.Adapter<HechshersAdapter.HechshersAdapterViewHolder> {

    public interface HechshersAdapterOnClickHandler {
        void onClick(Item item);
    }

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final HechshersAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;


    public HechshersAdapter(Context context, HechshersAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public HechshersAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hechser_list_item_layout, parent, false);
        view.setFocusable(true);
        return new HechshersAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HechshersAdapterViewHolder holder, int position) {
        // The cursor position is shared with onClick, so every read first moves to the wanted row
        // instead of relying on where the cursor was left.
        mCursor.moveToPosition(position);

        String title = mCursor.getString(1);
        String img = mCursor.getString(2);

        holder.title.setText(title);

        // A null or empty file name hides the image with INVISIBLE, so the row keeps its space.
        // The else branch also matters for recycled holders: a holder that last showed an image
        // would otherwise keep showing it.
        if (img != null && img.length() > 0) {
            // A new ImageSaver is built on every bind to load the file named in column 2 from the
            // "images" directory.
            ImageSaver imageSaver = new ImageSaver(mContext);

            Bitmap bitmap;
            bitmap = imageSaver.
                    setFileName(img).
                    setDirectoryName("images").
                    load();
            holder.img.setImageBitmap(bitmap);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * Replaces the cursor without closing the old one, so the caller keeps ownership of both.
     * Passing null empties the list because getItemCount then returns 0.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    class HechshersAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView title;
        private ImageView img;

        HechshersAdapterViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's adapter position at tap time picks the row. The Item built from it
            // carries only the id, title and image file name.
            int adapterPosition = getAdapterPosition();

            mCursor.moveToPosition(adapterPosition);
            int id = mCursor.getInt(0);
            String title = mCursor.getString(1);
            String imageFilename = mCursor.getString(2);

            Item item = new Item();
            item.set_id(id);
            item.set_name(title);
            item.set_image(imageFilename);
            mClickHandler.onClick(item);
        }
    }
}
