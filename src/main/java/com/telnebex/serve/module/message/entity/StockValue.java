package com.telnebex.serve.module.message.entity;

/**
 * The remaining count of one charge period; the spinner shows toString(), which is the time.
 */
public class StockValue {
    private String id;
    private int num;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return time;
    }
}
