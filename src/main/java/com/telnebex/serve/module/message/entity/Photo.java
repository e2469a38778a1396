package com.telnebex.serve.module.message.entity;

import java.util.ArrayList;

/**
 * One group of shop photos: its title and its images, each a JSON object string.
 */
public class Photo {
    private String title;
    private ArrayList<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
