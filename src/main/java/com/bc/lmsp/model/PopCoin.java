/*
 * Holds one floating coin parsed from a JSON object: its id, a position type and a coin count, all
 * fixed after construction.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A floating coin on the step page. Missing keys leave the fields at 0.
 */
public class PopCoin {
    private int id;
    private int type;       //位置类型
    private int amount;     //金币数

    /**
     * The keys are read in the order id, type, amount inside one try, so a value that cannot be
     * read as an int stops parsing there and leaves the later fields at 0.
     */
    public PopCoin(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("type")) {
                this.type = json.getInt("type");
            }
            if (json.has("amount")) {
                this.amount = json.getInt("amount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
