/*
 * A callback that receives a JSON object, which may be null.
 */
package com.bc.lmsp.common;

import org.json.JSONObject;

public interface MyCallBack {
    void callback(JSONObject data);
}
