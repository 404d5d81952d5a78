/*
 * Holds one clipboard entry: its row id, the copied text and the time it was recorded.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * A clipboard record: a row of the "clipboards" table. Passed as the Serializable "feed_key"
 * argument of ClipboardFrg.
 */
public class ClipboardInfo extends ModelBase {
    public long localId;
    public String content;
    /**
     * Milliseconds.
     */
    public long time;
}
