package com.bc.lmsp.model;

/**
 * One row of the income list: a month header (page type 0) or a dated income or cost row (page
 * type 1). A detail row keeps its date ("MM/dd") in month, which the adapter shows as the day.
 */
public class IncomeCost {
    private String bizNo;
    private String month;   //月份, 明细行为日期
    private String time;    //时间
    private String name;    //描述
    private String num;     //金额
    private int type;       //金额类型, 2 现金
    private int pageType;   //0 月份标题, 1 明细

    /**
     * A month header sets only bizNo and month. The other strings stay null and type stays 0.
     */
    public IncomeCost(String bizNo, String month) {
        this.bizNo = bizNo;
        this.month = month;
        this.pageType = 0;
    }

    public IncomeCost(String bizNo, String date, String time, String descn, String amount, int amountType) {
        this.bizNo = bizNo;
        // The date goes into month, so both kinds of row are read through getMonth.
        this.month = date;
        this.time = time;
        this.name = descn;
        // The amount is kept as the server's text and is not parsed.
        this.num = amount;
        this.type = amountType;
        this.pageType = 1;
    }

    public String getMonth() {
        return month;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public int getPageType() {
        return pageType;
    }
}
