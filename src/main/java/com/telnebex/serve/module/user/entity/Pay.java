/*
 * Holds one top-up record: order id, amount and time as strings, plus a three-valued State.
 */
package com.telnebex.serve.module.user.entity;

/**
 * 充值记录
 */
public class Pay {
    /**
     * TRUE 充值成功, FALSE 充值失败, CENTER 处理中
     */
    public enum State {
        /**
         * Exactly three outcomes exist; a new server status needs a new constant here.
         */
        TRUE, FALSE, CENTER
    }

    private String orderId;
    private String money;
    /**
     * State is null until setState runs, and a switch on a null enum throws NullPointerException.
     */
    private State state;
    private String time;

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

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
