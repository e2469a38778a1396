package com.telnebex.serve.module.price.entity;

/**
 * 竞价排名 (one shop of the bidding ranking).
 */
public class Price {
    private String price = "";
    private int ranKing;
    private String shopName = "";

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getRanKing() {
        return ranKing;
    }

    public void setRanKing(int ranKing) {
        this.ranKing = ranKing;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
