/*
 * Holds one day's step summary read from a JSON object: the day, step count, duration, calories
 * and distance.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StepInfo {

    private String day;   //日期
    private int stepCount;  //总步数
    private int duration;   //总共多少秒
    private double kilocalorie;   //总共消耗了多少卡路里
    private double distance;

    /**
     * Keys are read in the order stepCount, duration, distance, kilocalorie, day. A bad value
     * stops the later ones, which keep 0, 0.0 or null. getDouble also accepts integer JSON values.
     */
    public StepInfo(JSONObject json) {
        try {
            if (json.has("stepCount")) {
                this.stepCount = json.getInt("stepCount");
            }
            if (json.has("duration")) {
                this.duration = json.getInt("duration");
            }
            if (json.has("distance")) {
                this.distance = json.getDouble("distance");
            }
            if (json.has("kilocalorie")) {
                this.kilocalorie = json.getDouble("kilocalorie");
            }
            if (json.has("day")) {
                this.day = json.getString("day");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStepCount() {
        return stepCount;
    }

    public double getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public double getKilocalorie() {
        return kilocalorie;
    }

    public String getDay() {
        return day;
    }


}
