/*
 * Flat form of a feed for backups. It uses plain ints for the pinned and read flags, where
 * FeedInfo uses boxed or differently named fields. hasKnownType checks type against every
 * MessageType value.
 */
package com.lornelio.malt.api.model;

import app.message.MessageType;
import app.upgrade.model.ModelBase;

/**
 * Backup form of a feed (ShareFeedData / ShareSubject.contents). FeedTable.toShareFeed and
 * toShareFeedContentValues map it to and from the "feeds" table.
 */
public class ShareFeed extends ModelBase {
    /**
     * 1 when pinned.
     */
    public int top;
    public String title;
    public String url;
    public String image;
    /**
     * 1 when read.
     */
    public int read;
    public String attachName;
    public String attach;
    /**
     * Milliseconds; stored in the pubTime column.
     */
    public long createTime;
    public String type;

    /**
     * True when type is one of the MessageType types (image, video, link, markdown).
     */
    public boolean hasKnownType() {
        // A linear scan over the enum. A null type never matches, because equals is called on the
        // constant.
        for (MessageType messageType : MessageType.values()) {
            if (messageType.type.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
