/*
 * Holds one expense entry: an explanation, an order id, an amount and a time. All four are strings
 * that stay null until set, and the amount is never parsed here, so it is shown exactly as given.
 */
package com.telnebex.serve.module.user.entity;

/**
 * 消费记录
 */
public class Expense {
    private String explain;
    private String orderId;
    private String money;
    private String time;

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
