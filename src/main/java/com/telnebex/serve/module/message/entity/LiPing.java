/*
 * A titled group of SelectButton items. The list stays null until setList is called.
 */
package com.telnebex.serve.module.message.entity;

import java.util.List;

public class LiPing {
    private String title;
    private List<SelectButton> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SelectButton> getList() {
        return list;
    }

    public void setList(List<SelectButton> list) {
        this.list = list;
    }
}
