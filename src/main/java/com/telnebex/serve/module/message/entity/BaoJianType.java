package com.telnebex.serve.module.message.entity;

/**
 * A type (or region) shown in a spinner; the ArrayAdapter shows toString(), which is the text.
 */
public class BaoJianType {
    private String id;
    private String text;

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

    @Override
    public String toString() {
        return text;
    }
}
