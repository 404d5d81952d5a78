/*
 * Lets the user add a subject, or rename or delete an existing one passed in under "subject_key".
 * initView reads that extra into subject, and whether it is null decides add or edit mode for the
 * menu, the save click and the delete dialog. Each successful save or delete posts a sticky
 * FlaggedValue(1) on EventBus, sets RESULT_OK and finishes, so the caller can reload its list.
 */
package com.solnorio.android.galreto.ui.subject;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.util.CompatUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.schema.SubjectTable;
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;

import org.greenrobot.eventbus.EventBus;

public class AddSubjectActivity extends BaseEnjoyActivity implements View.OnClickListener {

    public EditText titleInput;
    public SubjectInfo subject;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.ad);

        // subject is null when no extra was passed, and that null is the add-mode flag checked
        // throughout the activity.
        subject = getExtra(SubjectInfo.class, "subject_key");
        titleInput = findViewById(R.id.ei);
        findViewById(R.id.cb).setOnClickListener(this);

        if (subject != null) {
            titleInput.setText(subject.title);
            if (!TextUtils.isEmpty(subject.title)) {
                // Places the cursor after the existing title, so typing appends to it rather than
                // inserting at the start.
                titleInput.setSelection(subject.title.length());
            }
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.iu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The delete item is only inflated in edit mode, so the R.id.au handler below can rely on
        // subject being non-null.
        if (subject != null) {
            getMenuInflater().inflate(R.menu.c, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.au) {
            hideSoftInput();

            MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
            builder.content(R.string.ip);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Deletes by local row id; if the helper returns false, nothing is posted and
                    // the activity stays open.
                    if (SubjectHelper.deleteWhere(SubjectTable.tableName(), SubjectTable._id.name(), subject.localId + "")) {
                        EventBus.getDefault().postSticky(new FlaggedValue(1));
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // success starts true, so saving in edit mode with an unchanged title finishes like a save
        // without touching the database.
        boolean success = true;

        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showResId(this, R.string.a8);
            return;
        }

        // The duplicate-title check runs in both add and edit mode. In edit mode the subject's own
        // title, left unchanged, is not a duplicate.
        if ((subject == null || !TextUtils.equals(subject.title, title)) && SubjectHelper.hasSubjectTitle(title)) {
            ToastUtils.showResId(this, R.string.a9);
            return;
        }

        if (subject != null) {
            if (!TextUtils.equals(subject.title, title)) {
                // The title is set on the passed object first, so the ContentValues built from it
                // below carry the new title.
                subject.title = title;
                long localId = subject.localId;
                String subjectId = subject.subjectId;
                SubjectInfo stored = null;
                // With neither a positive local id nor a remote id there is nothing to look up;
                // stored stays null and a new row is inserted.
                if (localId > 0 || !TextUtils.isEmpty(subjectId)) {
                    DbManager db = DbManager.getInstance();
                    String selection;
                    String[] selectionArgs;
                    // Look the subject up by its local row id, else by its remote id.
                    if (localId > 0) {
                        selection = SubjectTable._id.name() + " = ? ";
                        selectionArgs = new String[]{"" + localId};
                    } else {
                        selection = SubjectTable.subjectId.name() + " = ? ";
                        selectionArgs = new String[]{subjectId};
                    }
                    Cursor cursor = null;
                    try {
                        cursor = db.query(SubjectTable.tableName(), SubjectTable.storedColumnNames(), selection, selectionArgs);
                        // Only the first matching row is used.
                        if (cursor.moveToNext()) {
                            stored = SubjectTable.fromCursor(cursor);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Update the stored row if there is one, else insert a new one.
                ContentValues values = SubjectTable.toContentValues(subject);
                long row;
                if (stored != null) {
                    SubjectHelper.updateRows(SubjectTable.tableName(), values, SubjectTable._id.name() + " = ? ",
                            new String[]{stored.localId + ""});
                    // success then follows from the stored row's id, not from the update's result.
                    row = stored.localId;
                } else {
                    row = SubjectHelper.insertRow(SubjectTable.tableName(), values);
                }
                success = row > 0;
            }
        } else {
            // Add mode builds a fresh SubjectInfo from the title alone; an insert row id above
            // zero counts as success.
            long row = SubjectHelper.insertSubject(new SubjectInfo(title));
            success = row > 0;
        }

        if (success) {
            EventBus.getDefault().postSticky(new FlaggedValue(1));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showResId(this, R.string.ee);
        }
    }
}
