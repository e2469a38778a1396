/*
 * Holds one order's ids, times, contact details, state and image as strings, plus three boolean
 * flags. Every string starts as "" and every flag starts false, so an order built from a partial
 * reply still returns empty strings for unset fields.
 */
package com.telnebex.serve.module.order.entity;

/**
 * 订单 (one booking row of GetShopOrderList).
 */
public class Order {
    /**
     * The empty defaults hold only until a setter runs. Passing null to a setter stores null.
     */
    private String orderId = "";
    private String id = "";
    private String orderTime = "";
    private String yuDingTime = "";
    private String phone = "";
    private String name = "";
    private String state = "";
    private String image = "";
    private String orderEndTime = "";
    /**
     * All three flags start false.
     */
    private boolean chuang;
    private boolean wei;
    private boolean finish;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getYuDingTime() {
        return yuDingTime;
    }

    public void setYuDingTime(String yuDingTime) {
        this.yuDingTime = yuDingTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public boolean isChuang() {
        return chuang;
    }

    public void setChuang(boolean chuang) {
        this.chuang = chuang;
    }

    public boolean isWei() {
        return wei;
    }

    public void setWei(boolean wei) {
        this.wei = wei;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
