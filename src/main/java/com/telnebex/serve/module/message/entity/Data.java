/*
 * Holds an id, a display text and a select flag. toString returns the text, so adapters that show
 * an item's toString show this text.
 */
package com.telnebex.serve.module.message.entity;

public class Data {
    private String id;
    private String text;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return text;
    }
}
