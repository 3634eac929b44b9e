/*
 * Replaces Toast.makeText in tests, so that the toast also carries the view Android builds for a
 * text toast.
 */
package com.galnonia.qrcodebarcode;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast with no view, while Android gives apps that target
 * API 28, as this one does, a text toast view (Utils.showToast styles its text). This keeps
 * Robolectric's record of the toast and adds Android's view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Going through ShadowToast keeps the toast in Robolectric's record, so
        // ShadowToast.getTextOfLatestToast still finds its text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
