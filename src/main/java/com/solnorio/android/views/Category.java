package com.solnorio.android.views;

/**
 * One entry of a CategoryPopup: an id and the label shown (and matched by the screens).
 */
public class Category {

    public long id;
    public String category;

    public Category(long id, String category) {
        this.id = id;
        this.category = category;
    }
}
