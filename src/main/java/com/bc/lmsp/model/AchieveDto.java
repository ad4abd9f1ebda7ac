/*
 * Holds one achievement that is parsed once from a server JSON object in the constructor. After
 * that it exposes its values only through getters, so they cannot change once parsed.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One achievement of a group. Missing keys leave numbers at 0 and strings null.
 */
public class AchieveDto {
    private int id;
    private String icon;        //图标
    private String name;        //名称
    private int amount;         //奖励金币
    private String descn;       //描述
    private int state;          //0 未完成
    private String doneTime;    //完成时间

    /**
     * Each key is checked with has before it is read, so an absent key is skipped instead of
     * throwing. A present value that cannot be read as the requested type throws JSONException,
     * and the one catch covers the whole block, so every field after that key stays unset: e.g. an
     * unreadable amount leaves descn, state and doneTime empty.
     */
    public AchieveDto(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("icon")) {
                this.icon = json.getString("icon");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("amount")) {
                this.amount = json.getInt("amount");
            }
            if (json.has("descn")) {
                this.descn = json.getString("descn");
            }
            if (json.has("state")) {
                this.state = json.getInt("state");
            }
            if (json.has("doneTime")) {
                this.doneTime = json.getString("doneTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getDescn() {
        return descn;
    }

    public int getState() {
        return state;
    }

    public String getDoneTime() {
        return doneTime;
    }
}
