package com.telnebex.serve.module.user.entity;

import com.telnebex.serve.module.message.entity.BaoJianType;

import java.util.List;

/**
 * 城市及其区域 (a city and its districts); the spinner shows the city name.
 */
public class Address {
    private String parent;
    private List<BaoJianType> list;

    public void setParent(String parent) {
        this.parent = parent;
    }

    public List<BaoJianType> getList() {
        return list;
    }

    public void setList(List<BaoJianType> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return parent;
    }
}
