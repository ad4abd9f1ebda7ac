/*
 * Holds four stage counters read from a JSON object: the last and next stage, plus an award value
 * tied to each.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StageInfo {
    private int lastStageAwarded;

    private int nextStageAward;

    private int lastStage;

    private int nextStage;

    /**
     * A missing key leaves its counter at 0, so callers cannot tell an absent stage from a real
     * zero. A non-integer value ends parsing, and the error is only printed.
     */
    public StageInfo(JSONObject json) {
        try {
            if (json.has("lastStageAwarded")) {
                this.lastStageAwarded = json.getInt("lastStageAwarded");
            }
            if (json.has("nextStageAward")) {
                this.nextStageAward = json.getInt("nextStageAward");
            }
            if (json.has("lastStage")) {
                this.lastStage = json.getInt("lastStage");
            }
            if (json.has("nextStage")) {
                this.nextStage = json.getInt("nextStage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLastStageAwarded() {
        return lastStageAwarded;
    }

    public void setLastStageAwarded(int lastStageAwarded) {
        this.lastStageAwarded = lastStageAwarded;
    }

    public int getNextStageAward() {
        return nextStageAward;
    }


    public int getLastStage() {
        return lastStage;
    }

    public int getNextStage() {
        return nextStage;
    }

}
