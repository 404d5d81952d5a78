/*
 * Pairs a subject's title and sort order with the backup feeds filed under it.
 */
package com.lornelio.malt.api.model;

import java.util.List;

import app.upgrade.model.ModelBase;

/**
 * Backup form of a subject (group) with the feeds in it.
 */
public class ShareSubject extends ModelBase {
    public String title;
    public long sortId;
    public List<ShareFeed> contents;
}
