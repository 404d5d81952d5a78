/*
 * Shows one clipboard entry passed in as a serialized argument: its text goes into an editable
 * field, and its time is divided by 1000 and then formatted into a label. The lazy load hooks and
 * the click handler do nothing.
 */
package com.solnorio.android.galreto.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelio.malt.api.model.ClipboardInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.support.library.WeLazyFragment;

import app.common.DateUtils;

/**
 * 剪切板内容
 */
public class ClipboardFrg extends WeLazyFragment implements View.OnClickListener {
    
    public ClipboardInfo clipboardInfo;
    public EditText contentView;
    public TextView timeView;
    
    @Override
    public void onLazyLoad() {

    }
    
    @Override
    public void onLazyUnload() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bv, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The "feed_key" argument is cast to ClipboardInfo; when it is null, both views keep their
        // layout defaults.
        clipboardInfo = (ClipboardInfo)getSerializableArg("feed_key");
        contentView = view.findViewById(R.id.nl);
        timeView = view.findViewById(R.id.nk);
        if (clipboardInfo != null) {
            contentView.setText(clipboardInfo.content);
            // A zero or negative time leaves the label empty instead of formatting it.
            if (clipboardInfo.time > 0) {
                // Integer division drops the remainder, so a time of 1999 becomes 1.
                long time = clipboardInfo.time / 1000L;
                timeView.setText(DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm:ss"));
            } else {
                timeView.setText("");
            }
        }
    }
    
    @Override
    public void onClick(View view) {
    }
}
