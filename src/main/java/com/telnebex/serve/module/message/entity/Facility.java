/*
 * A titled group that keeps its entries twice, as Data objects and as plain strings. Each list is
 * set on its own, so nothing here keeps the two lists in step.
 */
package com.telnebex.serve.module.message.entity;

import java.util.List;

public class Facility {
    private String title;
    private List<Data> list;
    private List<String> listString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Data> getList() {
        return list;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }

    public List<String> getListString() {
        return listString;
    }

    public void setListString(List<String> listString) {
        this.listString = listString;
    }
}
