package com.yo.thing.bean.entity;

/** A section title row of the hot events list. */
public class TitleData {
    private int itemType;
    private String title;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
