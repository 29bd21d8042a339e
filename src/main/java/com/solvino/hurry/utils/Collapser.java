package com.solvino.hurry.utils;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Collapsing toolbar layout that, while its collapse flag is set, consumes the system window
 * insets and pushes its Toolbar child down by the status bar height itself. After each measure it
 * locates the Toolbar and sets that top margin. After each layout it resets the toolbar's
 * translation and uses its measured height as the layout's minimum height, so collapsing stops at
 * the toolbar. setEnabled toggles this flag.
 */
public class Collapser extends CollapsingToolbarLayout {

  private Toolbar toolbar;
  private boolean collapseEnabled = true;

  public Collapser(Context context) {
    super(context);
    setupInsets();
  }

  public Collapser(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupInsets();
  }

  public Collapser(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupInsets();
  }

  private void setupInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Consumed insets are not passed on to children. With the flag off, they pass through
        // unchanged.
        return collapseEnabled ? insets.consumeSystemWindowInsets() : insets;
      }
    });
  }

  private void updateToolbar() {
    if (collapseEnabled) {
      // If several Toolbar children exist, the last one found is kept.
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        if (child instanceof Toolbar) {
          toolbar = (Toolbar) child;
          // Account for drawing of status bar
          setTopMargin(toolbar, pxToDp(getContext(), getStatusBarHeight(getContext())));
          toolbar.setMinimumHeight(0);
        }
      }
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Does not call the superclass, so the view's own enabled state stays as it was and only the
    // inset and toolbar handling is switched.
    this.collapseEnabled = enabled;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (collapseEnabled && toolbar != null) {
      ViewCompat.setTranslationY(toolbar, 0);
      setMinimumHeight(toolbar.getMeasuredHeight());
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    updateToolbar();
  }


  /**
   * Looks up the platform status_bar_height dimension by name and returns 0 when it is not found.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static void setTopMargin(View view, int dp) {
    int pixels = (int) dpToPx(view.getContext(), dp);
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    int oldTopMargin = 0;

    if (lp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) lp);
      oldTopMargin = marginLayoutParams.topMargin;
      marginLayoutParams.topMargin = pixels;
    }

    // setLayoutParams requests a new layout. Skipping it when the margin is unchanged matters
    // because updateToolbar runs on every measure.
    if (oldTopMargin != pixels) {
      view.setLayoutParams(lp);
    }
  }

  public static double dpToPx(Context context, int dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.getResources().getDisplayMetrics());
  }

  public static int pxToDp(Context context, int px) {
    // Adding 0.5 before the cast rounds to the nearest dp. For example, 64 px at density 3 gives
    // 21.83, which becomes 21, and setTopMargin turns that back into 63 px, so the round trip can
    // lose a pixel.
    return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5);
  }
}
