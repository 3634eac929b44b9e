/*
 * Shows a list of ScanOptions as rows, each with a name and icon, and forwards row taps to a
 * listener. The caller builds the adapter with the options list, then calls setClickListener. Each
 * bound row animates its text as it appears, and a tap hands the view, its position and the
 * matching ScanOptions object to the listener.
 */
package com.galnonia.qrcodebarcode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.model.ScanOptions;

import java.util.ArrayList;

public class RecyclerViewDecodeOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text;
        public AppCompatImageView icon;

        public CategoryViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.option_text_id);
            icon = view.findViewById(R.id.option_icon_image_id);
            // The holder registers itself on the whole row, so a tap anywhere on the row reaches
            // onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before setClickListener is called are dropped; the listener receives the
            // ScanOptions at the holder's current adapter position.
            if (itemClickListener != null) {
                itemClickListener.onClick(view, getAdapterPosition(), categoryArrayList.get(getAdapterPosition()));
            }
        }

    }


    /**
     * Only the caller's list reference is stored, so the item count and bound rows follow its
     * current contents once the adapter is notified of changes.
     */
    ArrayList<ScanOptions> categoryArrayList;
    ItemClickListenerDashbaord itemClickListener;

    Context context;

    public RecyclerViewDecodeOptionsAdapter(Context context, ArrayList<ScanOptions> categoryArrayList) {
        this.categoryArrayList = categoryArrayList;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_decode_options_row, parent, false);
        return new CategoryViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return categoryArrayList.size();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListenerDashbaord itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        ScanOptions category = categoryArrayList.get(listPosition);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.text.setText(category.getName());
        categoryViewHolder.icon.setImageResource(category.getImageResourceId());
        // The animation is loaded fresh on each bind and started on the text only, so rows replay
        // it whenever they are rebound while scrolling.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
        categoryViewHolder.text.startAnimation(animation);
    }


}
