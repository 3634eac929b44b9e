/*
 * Tap callback that also passes along the tapped row's data object.
 */
package com.galnonia.qrcodebarcode.adapters;

import android.view.View;

public interface ItemClickListenerDashbaord {
    void onClick(View view, int position, Object passingdata);
}
