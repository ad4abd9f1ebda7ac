/*
 * Holds a coin count, a conversion rate, an activity and a callback; it declares no methods.
 */
package com.bc.lmsp.components;

import android.app.Activity;

import com.bc.lmsp.common.MyCallBack;

public class CoinToMoneyPopup {
    private int coinNum;
    private int conversionRate;
    private Activity activity;
    private MyCallBack mcb;
}
