/*
 * Shows the activity_we layout; onCreate only inflates it, with no handlers or data loading.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bc.lmsp.R;

public class We extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we);
    }
}
