/*
 * Groups backed-up feeds by subject, keeps an ungrouped list, and carries notes alongside; time
 * and count describe the backup as a whole.
 */
package com.lornelio.malt.api.model;

import java.util.List;

import app.upgrade.model.ModelBase;

/**
 * Root of a backup (stash_box_data.txt and the WebDAV copies), written and read as Gson JSON.
 */
public class ShareFeedData extends ModelBase {
    /**
     * When the backup was made, yyyy-MM-dd HH:mm:ss.
     */
    public String time;
    /**
     * Number of feeds in groups and defGroup together.
     */
    public int count;
    /**
     * One entry per subject, each holding its own feeds.
     */
    public List<ShareSubject> groups;
    /**
     * Feeds without a group.
     */
    public List<ShareFeed> defGroup;
    public List<NoteInfo> notes;
}
