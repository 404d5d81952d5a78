/*
 * Data model for a subject. It has constructors for loaded rows and for named entries, isDefault
 * to tell the built-in group from stored rows, and toString for list dialogs.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * A subject (group of feeds): a row of the "subjects" table. Passed as the Serializable
 * "subject_key" extra.
 */
public class SubjectInfo extends ModelBase {
    /**
     * _id of the row; 0 for an entry not stored, such as the "默认分组" choice.
     */
    public long localId;
    public String subjectId;
    public long sortId;
    public String title;
    /**
     * Number of feeds in the subject. Not a column: list screens count it.
     */
    public long total;

    public SubjectInfo() {
    }

    /**
     * Leaves localId at 0, so isDefault stays true until a row id is set.
     */
    public SubjectInfo(String title) {
        this.title = title;
    }

    /**
     * True for the built-in default group, which has no row.
     */
    public boolean isDefault() {
        // Tests <= 0 rather than == 0, so a negative id also counts as the default group.
        return localId <= 0;
    }

    /**
     * The title: list dialogs (MaterialDialog.Builder.items) show each subject by toString().
     */
    @Override
    public String toString() {
        // Returns null when title is unset.
        return title;
    }
}
