/*
 * Lists category names from column 0 of a Cursor, each with an icon chosen by its name, and passes
 * the tapped name to the caller's handler. swapCursor installs the cursor and refreshes the list.
 * Binding and clicks each reposition that same cursor before reading it. The list reports zero
 * rows until a cursor is set.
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

import java.util.HashMap;
import java.util.Map;

public class ItemCategoriesAdapter extends RecyclerView.Adapter<ItemCategoriesAdapter.CategoriesAdapterViewHolder> {

    public interface CategoriesAdapterOnClickHandler {
        void onClick(String category);
    }

    /**
     * Maps exact category names to icon resources. The double-brace initializer builds an
     * anonymous HashMap subclass, filled once when the class loads. Lookups are case- and
     * space-sensitive because onBindViewHolder uses the untrimmed cursor value as the key.
     */
    private static final Map<String, Integer> CATEGORY_IMAGE_MAP = new HashMap<String, Integer>() {{
        put("Berachos", R.mipmap.ic_berachos_icon);
        put("Beverages", R.mipmap.ic_bottle_icon);
        put("Chicago Area Restaurants", R.mipmap.ic_resturant_pickup_icon);
        put("Food", R.mipmap.ic_fork_knife_icon);
        put("Fruits And Vegetables", R.mipmap.ic_fruits_icon);
        put("Ingredients", R.mipmap.ic_ingredients_list_icon);
        put("Kashering", R.mipmap.ic_gas_icon);
        put("Tevillas Keilim", R.mipmap.ic_pot_icon);
        put("Liquor", R.mipmap.ic_beer_icon);
        put("Non-Food", R.mipmap.ic_closet_icon);
        put("OTC Medicine List", R.mipmap.ic_medicine_icon);
        put("Recommended Kosher Symbols", R.mipmap.ic_torah_icon);
        put("Slurpees", R.mipmap.ic_slurpee_icon);
        put("Starbucks", R.mipmap.ic_cup_icon);
    }};

    private final String TAG = "MainActivity";
    private final Context mContext;
    private final CategoriesAdapterOnClickHandler mClickHandler;
    private Cursor mCursor;

    public ItemCategoriesAdapter(Context context, CategoriesAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }

    @Override
    public CategoriesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_list_item_layout, parent, false);
        view.setFocusable(true);
        return new CategoriesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoriesAdapterViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        String category = mCursor.getString(0);

        // Only the label is trimmed. The raw string is still used for the icon lookup below, so "
        // Food" would display as "Food" but miss the map and get the default icon.
        holder.categoryView.setText(category.trim());

        // The icon is always made visible, since every category gets some resource from the choice
        // below.
        holder.categoryIconImageView.setVisibility(View.VISIBLE);

        int resId;

        // An exact map match wins. Otherwise any name containing "passover" in any letter case,
        // such as "Passover Foods", gets the matzah icon, and every other name gets the default
        // icon.
        if (CATEGORY_IMAGE_MAP.containsKey(category)) {
            resId = CATEGORY_IMAGE_MAP.get(category);
        } else {
            if (category.toLowerCase().contains("passover")) {
                resId = R.mipmap.matzah;
            } else {
                resId = R.mipmap.ic_default_category_icon;
            }
        }

        holder.categoryIconImageView.setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        if (null == mCursor) return 0;
        return mCursor.getCount();
    }

    /**
     * Swapping in null empties the list, since getItemCount then returns 0. The old cursor is not
     * closed here.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }


    class CategoriesAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView categoryView;
        final ImageView categoryIconImageView;

        CategoriesAdapterViewHolder(View itemView) {
            super(itemView);

            categoryView = itemView.findViewById(R.id.category_field);
            categoryIconImageView = itemView.findViewById(R.id.category_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position at tap time selects the row, and only its column 0 name is
            // handed to the handler.
            int adapterPosition = getAdapterPosition();

            mCursor.moveToPosition(adapterPosition);
            String category = mCursor.getString(0);
            mClickHandler.onClick(category);
        }
    }
}
