/*
 * Connects AddFragment's view fields and click handlers to the inflated layout. The constructor
 * looks up each required id, casts it to the field's type, and wires five clickable views through
 * debouncing listeners that call save, whereClick, whenClick, repeatClick and toggleOptional on
 * the fragment. The binding keeps its own references to those five views so that unbind can detach
 * their listeners after it has cleared every bound fragment field. A binding can be unbound only
 * once.
 */
package com.solvino.hurry.ui.add;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the views and click handlers of {@link AddFragment}.
 */
public final class AddFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as released.
   */
  private AddFragment target;

  /**
   * Held separately from the fragment's fields because unbind nulls those fields before it removes
   * the listeners.
   */
  private View saveButtonView;
  private View whereLinkView;
  private View whenLinkView;
  private View repeatLinkView;
  private View optionalHeaderView;

  /**
   * Every lookup is required, so a missing id makes Butter Knife throw with the quoted description
   * that names the field. target is final so that the anonymous listeners can call into it.
   */
  public AddFragment_ViewBinding(final AddFragment target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(view, R.id.container, "field 'container'", LinearLayout.class);
    // Fetched as a plain View first because the same reference is kept for listener removal and is
    // then cast for the field. The description names both the field and its click method.
    View saveButton = Utils.findRequiredView(view, R.id.saveButton, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(saveButton, R.id.saveButton, "field 'saveButton'", Button.class);
    this.saveButtonView = saveButton;
    // The debouncing listener ignores repeated clicks in quick succession, so a fast double tap
    // calls save only once.
    saveButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.save();
      }
    });
    target.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", EditText.class);
    target.type = Utils.findRequiredViewAsType(view, R.id.type, "field 'type'", Spinner.class);
    target.photosType = Utils.findRequiredViewAsType(view, R.id.photosType, "field 'photosType'", Spinner.class);
    View whereLink = Utils.findRequiredView(view, R.id.whereLink, "field 'whereLink' and method 'whereClick'");
    target.whereLink = Utils.castView(whereLink, R.id.whereLink, "field 'whereLink'", TextView.class);
    this.whereLinkView = whereLink;
    whereLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.whereClick();
      }
    });
    View whenLink = Utils.findRequiredView(view, R.id.whenLink, "field 'whenLink' and method 'whenClick'");
    target.whenLink = Utils.castView(whenLink, R.id.whenLink, "field 'whenLink'", TextView.class);
    this.whenLinkView = whenLink;
    whenLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.whenClick();
      }
    });
    View repeatLink = Utils.findRequiredView(view, R.id.repeatLink, "field 'repeatLink' and method 'repeatClick'");
    target.repeatLink = Utils.castView(repeatLink, R.id.repeatLink, "field 'repeatLink'", TextView.class);
    this.repeatLinkView = repeatLink;
    repeatLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.repeatClick();
      }
    });
    // The field name differs from the layout id selectedPhoto, and the error description uses the
    // field name.
    target.selectedPhotoPreview = Utils
            .findRequiredViewAsType(view, R.id.selectedPhoto, "field 'selectedPhotoPreview'", SimpleDraweeView.class);
    target.optionalItems = Utils.findRequiredViewAsType(view, R.id.optionalItems, "field 'optionalItems'", LinearLayout.class);
    View optionalHeader = Utils.findRequiredView(view, R.id.optionalHeader, "field 'optionalHeader' and method 'toggleOptional'");
    target.optionalHeader = Utils.castView(optionalHeader, R.id.optionalHeader, "field 'optionalHeader'", FrameLayout.class);
    this.optionalHeaderView = optionalHeader;
    optionalHeader.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.toggleOptional();
      }
    });
    target.optionalArrow = Utils.findRequiredViewAsType(view, R.id.optionalArrow, "field 'optionalArrow'", ImageView.class);
    target.unitType = Utils.findRequiredViewAsType(view, R.id.unitType, "field 'unitType'", Spinner.class);
    target.scrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.appBar = Utils.findRequiredViewAsType(view, R.id.appBar, "field 'appBar'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    AddFragment target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call is caught by the check above.
    this.target = null;

    target.toolbar = null;
    target.container = null;
    target.saveButton = null;
    target.name = null;
    target.type = null;
    target.photosType = null;
    target.whereLink = null;
    target.whenLink = null;
    target.repeatLink = null;
    target.selectedPhotoPreview = null;
    target.optionalItems = null;
    target.optionalHeader = null;
    target.optionalArrow = null;
    target.unitType = null;
    target.scrollView = null;
    target.appBar = null;

    // Removing the listeners also drops the anonymous classes' references to the fragment.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    whereLinkView.setOnClickListener(null);
    whereLinkView = null;
    whenLinkView.setOnClickListener(null);
    whenLinkView = null;
    repeatLinkView.setOnClickListener(null);
    repeatLinkView = null;
    optionalHeaderView.setOnClickListener(null);
    optionalHeaderView = null;
  }
}
