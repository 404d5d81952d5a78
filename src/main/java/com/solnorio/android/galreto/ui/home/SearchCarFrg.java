/*
 * Runs a search screen fragment. onCreateView inflates the layout, and onViewCreated then finds
 * the text field, makes this fragment the click listener for one view, attaches an editor-action
 * listener and requests focus. searchField therefore stays null until onViewCreated has run. The
 * lazy-load and register hooks have empty bodies.
 */
package com.solnorio.android.galreto.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorio.android.galreto.R;
import com.solnorio.android.support.library.WeLazyFragment;
import com.solnorio.android.ui.BaseEnjoyActivity;

public class SearchCarFrg extends WeLazyFragment implements View.OnClickListener {

    /**
     * Assigned only in onViewCreated, so it is null before the view exists.
     */
    public EditText searchField;

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // A click on the view registered in onViewCreated finishes the host activity.
        if (id == R.id.n_) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false argument leaves attaching the view to the fragment manager; passing true would
        // attach it twice.
        return inflater.inflate(R.layout.frg_search_car, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cast throws ClassCastException if the host is not a BaseEnjoyActivity.
        BaseEnjoyActivity activity = (BaseEnjoyActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

    }

    @Override
    public void onLazyUnload() {
        BaseEnjoyActivity activity = (BaseEnjoyActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchField = view.findViewById(R.id.e7);
        view.findViewById(R.id.n_).setOnClickListener(this);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchField.getText().toString();
                }
                // Returning false lets the default editor-action handling continue, even for the
                // search action.
                return false;
            }
        });

        searchField.requestFocus();
    }
}
