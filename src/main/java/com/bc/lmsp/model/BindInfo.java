package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind state of one account kind (WeChat or Alipay). A missing key leaves isBind at 0 (not bound).
 */
public class BindInfo {
    private int isBind;     //1 已绑定

    public BindInfo(JSONObject json) {
        try {
            // A value that cannot be read as an int is reported and also leaves isBind at 0.
            if (json.has("isBind")) {
                this.isBind = json.getInt("isBind");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getIsBind() {
        return isBind;
    }
}
