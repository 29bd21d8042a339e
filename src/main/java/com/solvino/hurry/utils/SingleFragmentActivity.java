package com.solvino.hurry.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.count.dowsan.R;
import com.solvino.hurry.utils.base.ButterFragment;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

public abstract class SingleFragmentActivity<F extends ButterFragment> extends ButterKnifeActivity {

    static final d.g.e_2[] delegatedProperties = {(d.g.e_2) d.e.b.o.a(new d.e.b.m(d.e.b.o.a(SingleFragmentActivity.class), "currentFragment", "getCurrentFragment()Lcom/solvino/hurry/utils/base/ButterFragment;"))};
    public static final SingleFragmentActivity.Companion companion = new SingleFragmentActivity.Companion((d.e.b.g) null);
    private final d.d_2 currentFragmentLazy = d.e_2.a(new d.e.a.a_2<F>() {
        @Override
        public F a() {
            return createFragment();
        }
    });

    public abstract F createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container);
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            if (this.getCurrentFragment().i() == null) {
                this.getCurrentFragment().g(new Bundle());
            }

            Bundle arguments = this.getCurrentFragment().i();
            Intent extrasIntent = this.getIntent();
            arguments.putAll(extrasIntent.getExtras());
        }

        this.g().a().a(R.id.frameLayout, (android.support.v4.app.k) this.getCurrentFragment()).e();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.getCurrentFragment().a(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!this.getCurrentFragment().isLazy()) {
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

    public final F getCurrentFragment() {
        return (F) this.currentFragmentLazy.a();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(d.e.b.g $constructor_marker) {
            this();
        }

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
