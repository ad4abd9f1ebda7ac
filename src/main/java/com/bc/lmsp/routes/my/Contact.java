/*
 * Shows a static contact screen: onCreate only inflates activity_contact, with no data loading or
 * listeners.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bc.lmsp.R;

/**
* 联系我们
* */
public class Contact extends AppCompatActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }
}
