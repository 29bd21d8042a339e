/*
 * Looks up each required view in source, casts it and stores it in the activity's public fields.
 * The three clickable views get debounced listeners that forward to historyClick, addClick and
 * nextEventClick. unbind() may run only once: it clears the fields and listeners, and a second
 * call throws.
 */
package com.solvino.hurry.widgets;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.count.dowsan.R;

/**
 * Wires the views and click handlers for WidgetConfigurationActivity. The view fields are kept so
 * that unbind() can detach the listeners.
 */
public final class WidgetConfigurationActivity_ViewBinding implements Unbinder {

    /**
     * Non-null until unbind(), which uses it as the once-only guard.
     */
    private WidgetConfigurationActivity target;

    private View pageLinkView;
    private View addButtonView;
    private View nextEventView;

    public WidgetConfigurationActivity_ViewBinding(
            final WidgetConfigurationActivity target, View source
    ) {
        this.target = target;

        // Fails with this description when the layout has no such view.
        View view = Utils.findRequiredView(source, R.id.pageLink, "field 'pageLink' and method 'historyClick'");
        // Fails if the view is not a TextView.
        target.pageLink = Utils.castView(view, R.id.pageLink, "field 'pageLink'", TextView.class);
        pageLinkView = view;
        // The listeners call the constructor's target parameter, not this.target, so clearing the
        // field does not stop them. unbind() removes the listeners instead.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.historyClick();
            }
        });
        // The recycler has no click handler, so no view is kept for it.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.addButton, "field 'addButton' and method 'addClick'");
        target.addButton = Utils.castView(view, R.id.addButton, "field 'addButton'", FloatingActionButton.class);
        addButtonView = view;
        // A debounced listener drops a repeat tap that arrives in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.addClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nextEvent, "field 'nextEvent' and method 'nextEventClick'");
        target.nextEvent = Utils.castView(view, R.id.nextEvent, "field 'nextEvent'", TextView.class);
        nextEventView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.nextEventClick();
            }
        });
    }

    @Override
    public void unbind() {
        WidgetConfigurationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before anything else, so a second unbind() hits the exception above.
            this.target = null;
            target.pageLink = null;
            target.recyclerView = null;
            target.addButton = null;
            target.nextEvent = null;

            // Detaching listeners is what stops clicks, because the listeners keep their own
            // reference to the activity.
            pageLinkView.setOnClickListener(null);
            pageLinkView = null;
            addButtonView.setOnClickListener(null);
            addButtonView = null;
            nextEventView.setOnClickListener(null);
            nextEventView = null;
        }
    }
}
