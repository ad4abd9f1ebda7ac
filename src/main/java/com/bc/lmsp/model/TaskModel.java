/*
 * Parses one task row from a JSON object, including a nested ad object, into fields read through
 * getters. Only the remaining seconds can be changed afterwards, through setApplyLeftTime. The
 * ad's code id is read through getAdContent, which returns null when there is no ad, so callers
 * need not check adInfo themselves.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the daily or sport task list. Missing keys leave numbers at 0 and strings null. Only
 * JSONException is caught, so a wrongly typed value stops parsing there.
 */
public class TaskModel {
    private int id;
    private String title;          //标题
    private String title2;         //副标题
    private String amountDescn;    //奖励描述
    private String icon;           //图标
    private int doNum;             //已完成次数
    private int planNum;           //计划次数
    private int applyStatus;       //任务状态
    private String appKey;         //任务标识
    private int applyLeftTime;     //剩余秒数
    private int awaitBaseAmount;   //待领取金币
    /**
     * This stays null when the JSON has no adInfo key; otherwise it is built from the nested
     * object.
     */
    private AdInfo adInfo;         //任务广告

    public TaskModel(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("title")) {
                this.title = json.getString("title");
            }
            if (json.has("title2")) {
                this.title2 = json.getString("title2");
            }
            if (json.has("amountDescn")) {
                this.amountDescn = json.getString("amountDescn");
            }
            if (json.has("icon")) {
                this.icon = json.getString("icon");
            }
            if (json.has("doNum")) {
                this.doNum = json.getInt("doNum");
            }
            if (json.has("planNum")) {
                this.planNum = json.getInt("planNum");
            }
            if (json.has("applyStatus")) {
                this.applyStatus = json.getInt("applyStatus");
            }
            if (json.has("appKey")) {
                this.appKey = json.getString("appKey");
            }
            if (json.has("applyLeftTime")) {
                this.applyLeftTime = json.getInt("applyLeftTime");
            }
            if (json.has("awaitBaseAmount")) {
                this.awaitBaseAmount = json.getInt("awaitBaseAmount");
            }
            // getJSONObject throws JSONException when adInfo is present but is not an object, for
            // example a string or JSON null. The catch swallows it and adInfo stays null; since
            // this is the last key read, no other field is lost.
            if (json.has("adInfo")) {
                this.adInfo = new AdInfo(json.getJSONObject("adInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public String getAmountDescn() {
        return amountDescn;
    }

    public String getIcon() {
        return icon;
    }

    public int getDoNum() {
        return doNum;
    }

    public int getPlanNum() {
        return planNum;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The code id of the task's ad, null when the task has no ad.
     */
    public String getAdContent() {
        return adInfo == null ? null : adInfo.getAdContent();
    }

    public int getApplyLeftTime() {
        return applyLeftTime;
    }

    /**
     * Lets a caller count the remaining seconds down locally without parsing again; the value is
     * stored as given, with no range check.
     */
    public void setApplyLeftTime(int applyLeftTime) {
        this.applyLeftTime = applyLeftTime;
    }

    /**
     * Returns the parsed ad, or null when the JSON had none; getAdContent reads the code id
     * without needing that null check.
     */
    public AdInfo getAdInfo() {
        return adInfo;
    }

    public int getAwaitBaseAmount() {
        return awaitBaseAmount;
    }
}
