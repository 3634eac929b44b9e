/*
 * Lets the user type text plus an optional heading and subheading, then opens
 * ShowGeneratedQRActivity with the trimmed values as extras. onCreateView retitles the host
 * activity's toolbar, hides its rate button, logs a view event and wires the clear button, the
 * create button and a background touch listener. onClick either clears the text or validates it
 * and starts the next screen, and hideKeyboard runs both before launching and on any background
 * touch. The host activity's layout must contain the toolbar and rate button ids.
 */
package com.galnonia.qrcodebarcode.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.activities.ShowGeneratedQRActivity;
import com.galnonia.qrcodebarcode.utils.Utils;

public class GenerateQRFragment extends Fragment  implements View.OnClickListener{

    /**
     * Taken from the runtime class and used as both the analytics screen name and the event value.
     */
    private String className = getClass().getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;

    AppCompatEditText qrCodeEditTextView,qrHeadingEditTextView,qrSubHeadingEditTextView;
    AppCompatButton createQRButton;

    AppCompatImageView clearTextImageView;
    RelativeLayout mainRelativeLayout;

    public  GenerateQRFragment(){}

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_generate_qr, container, false);

        // The toolbar and rate button belong to the host activity's layout, not to root, so they
        // are looked up on the activity.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.header_title_create));

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "ACTIVE_VIEW",className);

        AppCompatImageView rateButton = getActivity().findViewById(R.id.button_rate_id);
        rateButton.setVisibility(View.GONE);


        mainRelativeLayout= root.findViewById(R.id.create_qr_relativeLayout);
        clearTextImageView = root.findViewById(R.id.create_qr_clear_btn);
        qrCodeEditTextView = root.findViewById(R.id.edit_text_create_qr);
        qrHeadingEditTextView = root.findViewById(R.id.create_qr_heading_editText);
        qrSubHeadingEditTextView = root.findViewById(R.id.create_qr_subheading_edittext);
        createQRButton = root.findViewById(R.id.create_qr_button);
        clearTextImageView.setOnClickListener(this);

        createQRButton.setOnClickListener(this);
        // Returning true consumes the touch, so tapping empty space only dismisses the keyboard.
        mainRelativeLayout.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboard();
                return true;
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {

        Utils.vibrate(getActivity());


        switch (v.getId()){

            case R.id.create_qr_clear_btn:
                // Only the main text is cleared; the heading and subheading keep their contents.
                qrCodeEditTextView.setText("");
                break;


            case R.id.create_qr_button:
                String text = qrCodeEditTextView.getText().toString();
                String heading = qrHeadingEditTextView.getText().toString();
                String subHeading = qrSubHeadingEditTextView.getText().toString();

                // Empty or blank content shows a toast instead of opening the generator screen.
                if(text.trim().length() > 0){

                    hideKeyboard();
                    Intent intent = new Intent(getActivity(), ShowGeneratedQRActivity.class);
                    // These keys must match the ones the receiving activity reads, and each value
                    // is trimmed before it is sent.
                    intent.putExtra("QR_CODE", text.trim());
                    intent.putExtra("HEADING", heading.trim());
                    intent.putExtra("SUB_HEADING", subHeading.trim());
                    startActivity(intent);

                    // The analytics value is chosen from whichever optional fields are non-blank.
                    // For example, heading "Menu" with a blank subheading logs HEADING_MSG, and
                    // when both are blank no type event is logged.
                    if(heading.trim().length() > 0 && subHeading.trim().length() > 0){
                        Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "CREATE_QR_TYPE","HEADING_SUBHEADING_MSG");
                    }
                    else if(heading.trim().length() > 0 && subHeading.trim().length() == 0){
                        Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "CREATE_QR_TYPE","HEADING_MSG");
                    }
                    else if(heading.trim().length() == 0 && subHeading.trim().length() > 0){
                        Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "CREATE_QR_TYPE","SUBHEADING_MSG");
                    }

                }else{
                    Utils.showToast(getActivity(),getResources().getString(R.string.create_qrcode_empty_msg), Toast.LENGTH_LONG);
                }

                break;

            default:
                break;
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Uses the window token of the currently focused view. If nothing has focus it does nothing,
     * because there is no window to hide the keyboard from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        IBinder binder = null;
        if(getActivity().getCurrentFocus() != null){
            binder = getActivity().getCurrentFocus().getWindowToken();
        }

        if (binder != null)
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }
}
