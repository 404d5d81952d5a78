/*
 * Data model for a saved feed, plus helpers that list, card and edit screens bind to. Several
 * fields live in generic ext columns, as noted on each field. The getters choose display text by
 * fallback, such as title before url or attachment name. The is and has methods turn stored ints
 * and strings into flags, and ensureDefaults fills the gaps of a feed built from a url.
 */
package com.lornelio.malt.api.model;

import android.text.TextUtils;

import app.message.MessageType;
import app.upgrade.model.ModelBase;

/**
 * One saved link or markdown note: a row of the "feeds" table (FeedTable maps each field to its
 * column). Passed between screens as the Serializable "feed_key" extra.
 */
public class FeedInfo extends ModelBase {
    /**
     * _id of the row; 0 for a feed not stored yet.
     */
    public long localId;
    public String feedId;
    /**
     * _id of the subject (group) as text; empty for an ungrouped feed.
     */
    public String subjectId;
    /**
     * Title of the subject. Not read back from the table: list screens fill it from subjectId.
     */
    public String subject;
    public String bizType;
    /**
     * One of the MessageType types: image, video, link or markdown.
     */
    public String type;
    /**
     * hasIcon reports whether this is set.
     */
    public String icType;
    public String title;
    public String url;
    /**
     * Markdown text of a note. It is not a column: the text is kept in the attach file.
     */
    public String desc;

    /**
     * What isFavorite returns.
     */
    public boolean liked;
    public int likes;
    /**
     * Milliseconds; 0 lets the save helpers keep the stored time or take the current one.
     */
    public long publishTime;
    public long createTime;
    /**
     * 1 when pinned (ext_0).
     */
    public int topStatus;
    /**
     * Sync status (ext_1).
     */
    public int status;
    /**
     * 1 when read (ext_2).
     */
    public Integer read = 0;
    /**
     * Reading progress as a vertical scroll offset in pixels (ext_3).
     */
    public Integer progress = 0;

    /**
     * Original name of the attachment (ext_txt_0).
     */
    public String attachName;
    /**
     * File name of the attachment in the files dir (ext_txt_1).
     */
    public String attach;
    public String pdfPath;
    public String image;
    /**
     * Last in-page url visited (ext_txt_4).
     */
    public String lstUrl;

    /**
     * read is boxed, so the null check comes first and avoids an unboxing NullPointerException.
     * Both null and 0 count as unread.
     */
    public boolean isRead() {
        return read != null && read == 1;
    }

    public boolean isTop() {
        return topStatus == 1;
    }

    public boolean isFavorite() {
        return liked;
    }

    /**
     * Calls equals on the constant, so a null type gives false instead of throwing.
     */
    public boolean isMarkdown() {
        return MessageType.MARKDOWN.type.equals(type);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one means there is no attachment.
     */
    public boolean hasAttachment() {
        return !TextUtils.isEmpty(attach);
    }

    /**
     * The attachment row of the edit screen can only be changed (removed) when there is an
     * attachment.
     */
    public boolean isEditable() {
        return hasAttachment();
    }

    public boolean hasCover() {
        return !TextUtils.isEmpty(image);
    }

    public boolean hasIcon() {
        return !TextUtils.isEmpty(icType);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Name used for the screen title, shares and file names: the title, or the attachment's
     * original name while there is no title.
     */
    public String getName() {
        // Example: an empty title with attachName "a.pdf" gives "a.pdf". When both are empty the
        // result is attachName, which may be null.
        return !TextUtils.isEmpty(title) ? title : attachName;
    }

    /**
     * Text of a list row: the title, or the url while there is no title.
     */
    public String getTitleText() {
        // Example: a null title with url "u" gives "u"; when both are empty the result is url,
        // which may be null.
        return !TextUtils.isEmpty(title) ? title : url;
    }

    /**
     * Row text of the stash box list, which may still be waiting for the page title.
     */
    public String getRetry() {
        // Delegates to getTitleText, so the row shows the url until a title is set.
        return getTitleText();
    }

    /**
     * Group name shown on a feed card.
     */
    public String getCaption() {
        // Returns null when subject was never filled.
        return subject;
    }

    /**
     * Group name shown on a row of the feed manager.
     */
    public String getLabel() {
        // Same value as getCaption, under the name the manager row binds.
        return subject;
    }

    /**
     * Attachment name shown in the edit screen's attachment field.
     */
    public String getTags() {
        return attachName;
    }

    /**
     * Fills what a feed built from a url alone lacks before it is edited or saved: the link type
     * and zero read state and progress.
     */
    public void ensureDefaults() {
        // Only an empty type is replaced, so a markdown note keeps its type.
        if (TextUtils.isEmpty(type)) {
            type = MessageType.LINK.type;
        }
        // read and progress start at 0 but are boxed and can be set to null. This resets them, and
        // leaves values that are already set untouched.
        if (read == null) {
            read = 0;
        }
        if (progress == null) {
            progress = 0;
        }
    }
}
