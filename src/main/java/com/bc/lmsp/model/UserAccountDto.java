/*
 * Holds a user's balances read from a full response object whose code and data keys wrap the
 * account fields. The constructor fills fields only when code is 200 and data contains jbBalance.
 * Otherwise every field keeps 0 or null.
 */
package com.bc.lmsp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountDto {
    private Long id;
    private Long userId;
    private int jbBalance;        //总金豆
    private int cashBalance;    //总红包
    private int cashIncome;     // 红包收入
    private int jbIncome;       // 金豆收入
    private int todayJb;        //今日金豆
    private int  conversionRate;  //金豆兑换比例
    private int auditWithdrawCash; //审核中提现
    private int conversionAmount;   // 实际兑换的钱
    private int status;

    private int convertStatus;

    public UserAccountDto(JSONObject jo) {
        try {
            // A missing or non-integer code throws, and the catch turns that into an all-zero
            // object.
            if (jo.getInt("code") == 200) {
                JSONObject data = jo.getJSONObject("data");
                if(data.has("jbBalance")){
                    this.jbBalance = data.getInt("jbBalance");
                    // cashBalance and conversionRate are read without a has check. If either is
                    // missing, getInt throws and every field after it stays 0. Example: data with
                    // jbBalance 100 but no cashBalance yields jbBalance 100 and zero for all the
                    // rest.
                    this.cashBalance = data.getInt("cashBalance");
                    if(data.has("cashIncome")){
                        this.cashIncome = data.getInt("cashIncome");
                    }
                    if(data.has("jbIncome")){
                        this.jbIncome = data.getInt("jbIncome");
                    }
                     if(data.has("todayJb")){
                         this.todayJb = data.getInt("todayJb");
                     }
                    this.conversionRate = data.getInt("conversionRate");
                    if(data.has("conversionAmount")){
                        this.conversionAmount = data.getInt("conversionAmount");
                    }

                    if(data.has("auditWithdrawCash")){
                        this.auditWithdrawCash = data.getInt("auditWithdrawCash");
                    }
                }
            }
        } catch (JSONException e) {
            // Errors are only printed, so a failed parse looks the same as a real zero balance.
            e.printStackTrace();
        }
    }


    public int getCashBalance() {
        return cashBalance;
    }

    public int getJbBalance() {
        return jbBalance;
    }

    public int getCashIncome() {
        return cashIncome;
    }

    public int getTodayJb() {
        return todayJb;
    }

    public int getConversionAmount() {
        return conversionAmount;
    }

    public int getAuditWithdrawCash() {
        return auditWithdrawCash;
    }


    public int getConversionRate() {
        return conversionRate;
    }

    public void setConversionRate(int conversionRate) {
        this.conversionRate = conversionRate;
    }
}
