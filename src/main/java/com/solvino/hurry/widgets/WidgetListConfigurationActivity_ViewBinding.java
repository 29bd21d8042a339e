/*
 * Connects the activity's views to its fields and click handlers, and later releases them. The
 * constructor looks up each required view in the source view, casts it into the target's field,
 * keeps the view, and attaches a click listener that calls the target's handler method. The
 * recycler view is only looked up and stored, with no listener. unbind clears the target's fields
 * and detaches the listeners, and it works once per binding: a second call throws
 * IllegalStateException.
 */
package com.solvino.hurry.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.count.dowsan.R;

public final class WidgetListConfigurationActivity_ViewBinding implements Unbinder {
  private WidgetListConfigurationActivity target;

  private View pageLinkView;

  private View selectAllView;

  private View doneView;

  public WidgetListConfigurationActivity_ViewBinding(WidgetListConfigurationActivity target,
                                                     View source) {
    this.target = target;

    View view;
    // If the id is not found, Butterknife throws, and this description naming the field and
    // handler goes into the error message.
    view = Utils.findRequiredView(source, R.id.pageLink, "field 'pageLink' and method 'historyClick'");
    target.pageLink = Utils.castView(view, R.id.pageLink, "field 'pageLink'", TextView.class);
    // The view is kept here so that unbind can detach its listener after the target's field has
    // been nulled.
    pageLinkView = view;
    // The debouncing listener drops repeat clicks that arrive before the current click has
    // finished being handled, so a double tap calls historyClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectAll, "field 'selectAll' and method 'selectAllClick'");
    target.selectAll = Utils.castView(view, R.id.selectAll, "field 'selectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'doneClick'");
    target.done = Utils.castView(view, R.id.done, "field 'done'", FrameLayout.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WidgetListConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before anything else, so a repeated unbind reaches the null check and
    // throws.
    this.target = null;

    target.pageLink = null;
    target.selectAll = null;
    target.done = null;
    target.recyclerView = null;

    // Removing the listeners drops the anonymous classes' hold on the target activity, so the
    // activity can be garbage collected.
    pageLinkView.setOnClickListener(null);
    pageLinkView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
