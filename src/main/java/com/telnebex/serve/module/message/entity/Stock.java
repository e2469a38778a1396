package com.telnebex.serve.module.message.entity;

import java.util.List;

/**
 * One day's stock; the spinner shows toString(), which is the key.
 */
public class Stock {
    private String key;
    private List<StockValue> values;

    public void setKey(String key) {
        this.key = key;
    }

    public List<StockValue> getValues() {
        return values;
    }

    public void setValues(List<StockValue> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return key;
    }
}
