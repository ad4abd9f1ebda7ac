package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's health data. A missing key leaves its field at 0, which the screens read as "not set",
 * so an empty object gives an empty profile. The step target is sent and read as "walkAim".
 */
public class HealthyDto {
    private int sex;        //1 男, 2 女
    private int age;
    private int height;     //厘米
    private int weight;     //公斤
    private int target;     //每日步数目标

    public HealthyDto(JSONObject json) {
        // A value of the wrong type stops parsing here. For example, a bad height also leaves
        // weight and target at 0, so they read as not set.
        try {
            if (json.has("sex")) {
                this.sex = json.getInt("sex");
            }
            if (json.has("age")) {
                this.age = json.getInt("age");
            }
            if (json.has("height")) {
                this.height = json.getInt("height");
            }
            if (json.has("weight")) {
                this.weight = json.getInt("weight");
            }
            if (json.has("walkAim")) {
                this.target = json.getInt("walkAim");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSex() {
        return sex;
    }

    /**
     * The setters take values as given, with no range check, and 0 still means not set.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
