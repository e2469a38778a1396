/*
 * Holds one charge period: a label, start and end times, a start price, an over price and two ids.
 * All of these are strings. AdapterPriceTime reads the label and both prices to fill one row.
 */
package com.telnebex.serve.module.message.entity;

public class TimePrice {
    private String time;
    private String startTime;
    private String endTime;
    /**
     * Prices stay text and are never parsed here. AdapterPriceTime adds a "￥" prefix to overPrice
     * only.
     */
    private String startPrice;
    private String overPrice;
    private String id;
    private String cid;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getOverPrice() {
        return overPrice;
    }

    public void setOverPrice(String overPrice) {
        this.overPrice = overPrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
