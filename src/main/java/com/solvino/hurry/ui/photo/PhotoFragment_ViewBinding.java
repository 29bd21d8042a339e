/*
 * Connects PhotoFragment's bound fields to views in its layout, found by id, and turns done-button
 * clicks into doneClick calls. unbind undoes all of it.
 */
package com.solvino.hurry.ui.photo;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.count.dowsan.R;

public final class PhotoFragment_ViewBinding implements Unbinder {
    private PhotoFragment target;
    private View doneView;

    /**
     * A missing view id or a view of the wrong type makes these lookups throw, naming the field in
     * the description.
     */
    public PhotoFragment_ViewBinding(PhotoFragment photoFragment, View view) {
        this.target = photoFragment;
        photoFragment.toolbar = (Toolbar) Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        photoFragment.appBar = (AppBarLayout) Utils.findRequiredViewAsType(view, R.id.appBar, "field 'appBar'", AppBarLayout.class);
        photoFragment.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        photoFragment.selectedTitle = (TextView) Utils.findRequiredViewAsType(view, R.id.selectedTitle, "field 'selectedTitle'", TextView.class);
        photoFragment.searchText = (EditText) Utils.findRequiredViewAsType(view, R.id.searchText, "field 'searchText'", EditText.class);
        photoFragment.selectedRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.selectedRecyclerView, "field 'selectedRecyclerView'", RecyclerView.class);
        // The done view is looked up, then cast separately, because the binding also keeps it to
        // remove the click listener in unbind.
        View clickView = Utils.findRequiredView(view, R.id.done, "field 'done' and method 'doneClick'");
        photoFragment.done = (Button) Utils.castView(clickView, R.id.done, "field 'done'", Button.class);
        this.doneView = clickView;
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // current one, so a quick double tap calls doneClick only once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                photoFragment.doneClick();
            }
        });
        photoFragment.bottom = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.bottom, "field 'bottom'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PhotoFragment photoFragment = this.target;
        if(photoFragment == null) {
            // A second unbind throws, because target is nulled on the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Once these are null, the fragment's getters throw the uninitialized-property exception
        // instead of returning stale views.
        photoFragment.toolbar = null;
        photoFragment.appBar = null;
        photoFragment.recyclerView = null;
        photoFragment.selectedTitle = null;
        photoFragment.searchText = null;
        photoFragment.selectedRecyclerView = null;
        photoFragment.done = null;
        photoFragment.bottom = null;
        // Detaches the click listener so the view no longer refers back to the fragment.
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
