/*
 * Holds one shop's bid price as text, its name and its integer ranking. The strings start as ""
 * and the ranking starts at 0 until set.
 */
package com.telnebex.serve.module.price.entity;

/**
 * 竞价排名 (one shop of the bidding ranking).
 */
public class Price {
    private String price = "";
    private int ranking;
    private String shopName = "";

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
