/*
 * Shows the credits screen: it styles the status bar, inflates the credits layout and installs a
 * toolbar whose title comes from resources and whose navigation button vibrates and then closes
 * the screen.
 */
package com.galnonia.qrcodebarcode.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.utils.Utils;

/**
 * Lists the credits for the art, fonts and libraries the app uses.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarGradiant(this);
        setContentView(R.layout.activity_credits);

        Toolbar toolbar = findViewById(R.id.credits_toolbar);
        toolbar.setTitle(getResources().getString(R.string.credits_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.vibrate(CreditsActivity.this);
                // Finishing hands control back to whatever activity started this one; no result is
                // set.
                finish();
            }
        });
    }
}
