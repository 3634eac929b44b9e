/*
 * Lists saved scan records with a type label, icon, shortened value and timestamp, and passes row
 * taps to a listener. The caller gives the adapter a list of ScanData and may set a listener. Each
 * bind derives the label and icon from the record's data format through BarcodeUtils, and a tap
 * delivers the view, position and ScanData record.
 */
package com.galnonia.qrcodebarcode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.utils.BarcodeUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.util.List;

public class RecyclerViewHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView headingTextView;
        public TextView subHeadingTextView;
        public TextView dateTextView;
        public ImageView circleTextImageView;


        public CategoryViewHolder(View view) {
            super(view);

            headingTextView = view.findViewById(R.id.history_heading_text_id);
            subHeadingTextView = view.findViewById(R.id.history_subheading_text_id);
            dateTextView = view.findViewById(R.id.history_date_text_id);
            circleTextImageView = view.findViewById(R.id.circleTextImageViewID);

            // Clicks are caught on the whole row view rather than a child widget.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row being removed or rebound has no adapter position, and its tap is ignored.
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onClick(view, position, categoryArrayList.get(position));
            }
        }

    }

    Typeface face = null;
    ItemClickListenerDashbaord itemClickListener;
    /**
     * The caller's list is kept as given, so both the count and each bind follow its current
     * contents.
     */
    List<ScanData> categoryArrayList;
    Context context;


    public RecyclerViewHistoryListAdapter(Context context, List<ScanData> categoryArrayList) {
        this.categoryArrayList = categoryArrayList;
        this.context = context;
        // Reading the size here requires a non-null list at construction.
        Utils.LOG("RecyclerViewHistoryListAdapter: "+this.categoryArrayList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_scan_history_row_layout, parent, false);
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
        ScanData category = categoryArrayList.get(listPosition);
        // A missing display value becomes an empty string, so the length check and setText below
        // work on a string rather than null.
        String displayValue = category.getDisplayValue()!=null?category.getDisplayValue():"";
        // Values over 60 characters are cut to their first 60 plus an ellipsis; for example a
        // 75-character value shows as 63 characters, while one of exactly 60 stays whole.
        if(displayValue!=null&&displayValue.length()>60){
            displayValue = displayValue.substring(0,60)+"...";
        }
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // Heading and icon both come from the same data format code, which keeps the label and the
        // image in step.
        categoryViewHolder.headingTextView.setText(BarcodeUtils.getBarcodeDisplayType(category.getDataFormat()));
        categoryViewHolder.subHeadingTextView.setText(displayValue);
        categoryViewHolder.dateTextView.setText(category.getDateTime());
        categoryViewHolder.circleTextImageView.setImageResource(BarcodeUtils.getBarcodeTypeImageID(category.getDataFormat()));

        // One Animation instance is started on both the icon and the heading, so they play
        // together.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
        categoryViewHolder.circleTextImageView.startAnimation(animation);
        categoryViewHolder.headingTextView.startAnimation(animation);
    }


}
