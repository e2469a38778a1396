/*
 * Wraps a list of Data entries, null until set.
 */
package com.telnebex.serve.module.message.entity;

import java.util.List;

public class ServeInfoAlter {
    private List<Data> content;

    public List<Data> getContent() {
        return content;
    }

    public void setContent(List<Data> content) {
        this.content = content;
    }
}
