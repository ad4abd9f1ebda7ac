/*
 * Holds an amount, a user privilege id, a privilege value and a description, read from a JSON
 * object by the constructor.
 */
package com.bc.lmsp.model;

import org.json.JSONObject;

public class AmountInfo {
    private int amount;

    private int userPrivilegeId;

    private String descn;

    private int privilege;

    /**
     * Each key is read only when present, leaving 0 or null otherwise. A value of the wrong type
     * ends parsing there, and the error is only printed.
     */
    public AmountInfo(JSONObject json) {
        try {
            if (json.has("amount")) {
                this.amount = json.getInt("amount");
            }
            if (json.has("userPrivilegeId")) {
                this.userPrivilegeId = json.getInt("userPrivilegeId");
            }
            if (json.has("privilege")) {
                this.privilege = json.getInt("privilege");
            }
            if (json.has("descn")) {
                this.descn = json.getString("descn");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAmount() {
        return amount;
    }

    public int getUserPrivilegeId() {
        return userPrivilegeId;
    }

    public String getDescn() {
        return descn;
    }
}
