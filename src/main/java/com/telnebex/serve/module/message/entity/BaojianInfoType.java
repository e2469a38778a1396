/*
 * Holds one room type's image, name and id, four integer counts and two boolean flags. Each value
 * is read and written only through its own getter and setter. Strings stay null, counts 0 and
 * flags false until set.
 */
package com.telnebex.serve.module.message.entity;

public class BaojianInfoType {
    private String image;
    private String typeName;
    private String id;
    /**
     * The four counts are stored independently; nothing here keeps totalNum equal to any sum of
     * the others.
     */
    private int yudingNum;
    private int shiyongNum;
    private int shengyuNum;
    private int totalNum;
    private boolean chuang;
    private boolean wei;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getYudingNum() {
        return yudingNum;
    }

    public void setYudingNum(int yudingNum) {
        this.yudingNum = yudingNum;
    }

    public int getShiyongNum() {
        return shiyongNum;
    }

    public void setShiyongNum(int shiyongNum) {
        this.shiyongNum = shiyongNum;
    }

    public int getShengyuNum() {
        return shengyuNum;
    }

    public void setShengyuNum(int shengyuNum) {
        this.shengyuNum = shengyuNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public boolean isChuang() {
        return chuang;
    }

    public void setChuang(boolean chuang) {
        this.chuang = chuang;
    }

    public boolean isWei() {
        return wei;
    }

    public void setWei(boolean wei) {
        this.wei = wei;
    }
}
