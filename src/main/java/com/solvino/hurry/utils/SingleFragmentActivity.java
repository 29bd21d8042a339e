/*
 * Base activity that shows one fragment of type F inside R.id.frameLayout. The fragment is
 * resolved lazily on first use: it reuses the one the fragment manager restored, or else asks the
 * subclass for a new one. onCreate copies the launch Intent's extras into the fragment's arguments
 * and adds the fragment only on a fresh start. Activity results and back presses are passed to
 * that fragment. The companion replaces the window's system UI visibility value based on the
 * requested mode and the API level.
 */
package com.solvino.hurry.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.count.dowsan.R;
import com.solvino.hurry.utils.base.BaseFragment;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

public abstract class SingleFragmentActivity<F extends BaseFragment> extends ButterKnifeActivity {

    /**
     * Reflection metadata for the lazily computed currentFragment property.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties = {(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SingleFragmentActivity.class), "currentFragment", "getCurrentFragment()Lcom/solvino/hurry/utils/base/BaseFragment;"))};
    public static final SingleFragmentActivity.Companion companion = new SingleFragmentActivity.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    /**
     * Evaluated once per activity instance. The first access must come after super.onCreate,
     * because the fragment manager restores fragments there and an earlier lookup would miss the
     * restored one.
     */
    private final kotlin.Lazy currentFragmentLazy = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<F>() {
        @Override
        public F invoke() {
            // After a rotation or a restore the fragment manager already holds the fragment.
            android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            return restored != null ? (F) restored : createFragment();
        }
    });

    /**
     * Called at most once per activity instance, and only when no fragment was restored into the
     * frame.
     */
    public abstract F createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container);
        Intent intent = this.getIntent();
        // Extras are merged into any existing arguments, so a key present in both takes the
        // Intent's value; on a restore this runs again against the restored fragment.
        if (intent.getExtras() != null) {
            if (this.getCurrentFragment().getArguments() == null) {
                this.getCurrentFragment().setArguments(new Bundle());
            }

            Bundle arguments = this.getCurrentFragment().getArguments();
            Intent extrasIntent = this.getIntent();
            arguments.putAll(extrasIntent.getExtras());
        }

        // After a restore the fragment manager has already re-added the fragment, so adding it
        // again here would put a second copy in the frame.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, this.getCurrentFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the fragment, whatever the request code, after the superclass has
        // dispatched it.
        this.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the press; only otherwise does the activity
        // run its default back handling.
        if (!this.getCurrentFragment().onBackPressed()) {
            super.onBackPressed();
        }

    }

    // Default-argument bridge: bit 2 of the mask means "remove" was omitted and defaults to true.
    public static void setLightStatusBar$default(SingleFragmentActivity activity, boolean enabled, boolean remove, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setLightStatusBar");
        }
        activity.setLightStatusBar(enabled, (mask & 2) != 0 ? true : remove);
    }

    public final void setLightStatusBar(boolean enabled, boolean remove) {
        companion.applyStatusBarFlags((Activity) this, enabled, remove);
    }

    public final void setLightStatusBar(boolean enabled) {
        setLightStatusBar(enabled, true);
    }

    public final F getCurrentFragment() {
        return (F) this.currentFragmentLazy.getValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Each branch replaces the whole visibility value instead of adding flags, so flags set
         * elsewhere are cleared. Below API 23 enabled is ignored: on SDK 21 with enabled true and
         * remove true, the 1280 branch runs exactly as it does for enabled false.
         */
        public final void applyStatusBarFlags(Activity activity, boolean enabled, boolean remove) {
            if (remove) {
                if (Build.VERSION.SDK_INT >= 23 && enabled) {
                    Window window = activity.getWindow();
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(9472);
                } else {
                    Window window = activity.getWindow();
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(1280);
                }
            } else if (Build.VERSION.SDK_INT >= 23 && enabled) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(8192);
            } else {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(0);
            }

        }
    }
}
