/*
 * Callback contract for reporting which view and list position were tapped.
 */
package com.galnonia.qrcodebarcode.adapters;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
