/*
 * Shows a one-button screen whose button opens MainActivity and closes this screen.
 */
package com.dorrato.fartdroidwear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdeto.rudedroid.R;

/**
 * Shown on the watch when the phone's soundboard starts; opens the watch app.
 */
public class StartAppDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_app_dialog);
        findViewById(R.id.openApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartAppDialog.this, MainActivity.class));
                // Closing this screen keeps Back from MainActivity from returning to it.
                finish();
            }
        });
    }
}
