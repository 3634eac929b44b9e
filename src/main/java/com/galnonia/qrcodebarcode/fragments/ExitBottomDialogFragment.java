/*
 * Shows an exit bottom sheet that displays a preloaded AdMob ad, if one is ready, above an exit
 * button that closes the host activity. onCreateView inflates the sheet and passes it to initView,
 * which wires the button and moves the ad view held in AdsManager into the sheet's container.
 */
package com.galnonia.qrcodebarcode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.Utils;

public class ExitBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    LinearLayout adContainer = null;
    Button exitButton;

    public static ExitBottomDialogFragment newInstance() {
        return new ExitBottomDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_exit, container, false);

        initView(view);

        return view;
    }

    public void initView(View v) {

        try {
            adContainer = v.findViewById(R.id.bottom_sheet_fb_container);
            exitButton = v.findViewById(R.id.bottom_sheet_exit_button);
            exitButton.setOnClickListener(this);

            // The ad view is a static field on AdsManager that each sheet instance reuses. It is
            // shown only when it exists and is flagged as loaded; otherwise the container is
            // hidden so the sheet leaves no empty gap.
            if (AdsManager.admobExitadView != null && AdsManager.isExitAdmobAdLoaded) {

                // Detach the preloaded ad view from any previous parent before reusing it
                if (AdsManager.admobExitadView.getParent() != null) {
                    ((ViewGroup) AdsManager.admobExitadView.getParent()).removeView(AdsManager.admobExitadView);
                }
                if (adContainer != null) {
                    adContainer.addView(AdsManager.admobExitadView);
                }

            } else {
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while wiring the views is logged and the activity is finished anyway, so
            // the user still exits.
            Utils.LOG_EXCEPTION(e);
            getActivity().finish();
        }



    }


    @Override
    public void onClick(View v) {

        // Vibration happens on every click before the id is checked, including ids that fall to
        // default.
        Utils.vibrate(getActivity());


        switch (v.getId()){

            case R.id.bottom_sheet_exit_button:
                getActivity().finish();
                break;

            default:
                break;

        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        Utils.LOG("ExitBottomDialogFragment onDestroyView++++");

    }
}
