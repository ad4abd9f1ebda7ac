/*
 * Shows a static layout, applies WindowService.setFull to the activity, and switches the parent of
 * clHowGetMoneyWrap to software layer rendering.
 */
package com.bc.lmsp.step;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bc.lmsp.R;
import com.bc.lmsp.services.WindowService;

public class HowGetMoney extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howgetmoney);
        WindowService.setFull(this);
        View clRoot = (View) findViewById(R.id.clHowGetMoneyWrap).getParent();
        clRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
