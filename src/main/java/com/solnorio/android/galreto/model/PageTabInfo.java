package com.solnorio.android.galreto.model;

import java.io.Serializable;

/**
 * One pager tab: its title, its kind ("ALL", "DEFAULT", "SUBJECT" …) and the id of what it lists.
 * Pages get it through their arguments, so it is Serializable.
 */
public class PageTabInfo implements Serializable {

    public String title;
    public String type;
    public long bizId;
    /**
     * Newest first when true; the feed tab's sort toggle flips it.
     */
    public boolean isTimeDesc = true;

    public PageTabInfo(String title, String type, long bizId) {
        this.title = title;
        this.type = type;
        this.bizId = bizId;
    }

    public String getTitle() {
        return title;
    }

    public long getBizId() {
        return bizId;
    }
}
