/*
 * Displays decoded scan details as key and value rows. The caller supplies strings that each hold
 * a key and a value joined by the separator, and every bind splits one entry across the two text
 * views. The rows have no click handling.
 */
package com.galnonia.qrcodebarcode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.qrcodebarcode.R;

import java.util.ArrayList;

public class RecyclerViewScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView dataKeyTextView;
        public TextView dataValueTextView;

        public CategoryViewHolder(View view) {
            super(view);

            dataKeyTextView = view.findViewById(R.id.dataKey);
            dataValueTextView = view.findViewById(R.id.dataValue);

        }

    }

    /**
     * Kept as given by the caller; it must not be null, since getItemCount reads its size.
     */
    ArrayList<String> dataArrayList;
    private Context context;

    public RecyclerViewScanResultAdapter(Context context, ArrayList<String> dataArrayList) {
        this.dataArrayList = dataArrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_decode_row_layout, parent, false);
        return new CategoryViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // split drops trailing empty pieces, so "name@@@" yields only "name"; with extra
        // separators, as in "a@@@b@@@c", only "b" is shown and "c" is dropped.
        String data = dataArrayList.get(listPosition);
        // Each entry is "key@@@value"
        String[] values = data.split("@@@");
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.dataKeyTextView.setText(values[0]);
        // Without the separator only the key is shown, and the value view is cleared.
        if(values.length>1)
            categoryViewHolder.dataValueTextView.setText(values[1]);
        else
            categoryViewHolder.dataValueTextView.setText("");
    }


}
