/*
 * Holds one note with its text, time and colours, plus two helpers that turn them into display
 * text.
 */
package com.lornelio.malt.api.model;

import android.graphics.Color;

import java.util.Date;

import app.common.DateUtils;
import app.upgrade.model.ModelBase;

/**
 * A note: a row of the "notes" table. Passed as the Serializable "feed_key" extra.
 */
public class NoteInfo extends ModelBase {
    public long localId;
    public String content;
    /**
     * Milliseconds.
     */
    public long time;
    /**
     * A new note starts with black text on white, so its text is visible before colours are
     * picked.
     */
    public int bgColor = Color.WHITE;
    /**
     * Black text to go with the white default background.
     */
    public int txtColor = Color.BLACK;

    /**
     * Number of characters in the note.
     */
    public String getCountText() {
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as 2.
        // Null content counts as 0.
        return String.valueOf(content == null ? 0 : content.length());
    }

    /**
     * time as yyyy-MM-dd HH:mm:ss, or "" while the note has no time.
     */
    public String getUpdateTimeText() {
        // A time of 0 or below gives the empty string instead of a 1970 date.
        return time > 0 ? DateUtils.formatter.get().format(new Date(time)) : "";
    }
}
