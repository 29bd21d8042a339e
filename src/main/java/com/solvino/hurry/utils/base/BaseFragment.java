package com.solvino.hurry.utils.base;

import android.os.Bundle;
import android.support.v4.app.k;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import d.e.b.i;
import d.s;

import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

import java.util.HashMap;

/**
 * Abstract base fragment which binds its views with Butter Knife and holds an
 * attached {@link com.solvino.hurry.ui.base.BasePresenter}.
 */
public abstract class BaseFragment extends k {

    private HashMap cache;

    private boolean viewDestroyed = false;
    private BasePresenter<? extends BaseView> presenter;
    private Unbinder unbinder;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        View view = t();
        if (view == null) i.a();
        // The Unbinder is kept for w(); initViews runs afterwards, so subclasses see whatever this
        // step sets up.
        unbinder = ButterKnife.a(this, view);
        initViews();
    }

    @Override
    public void w() {
        super.w();
        // The unbinder goes first, then the presenter is detached from its view before it is
        // destroyed.
        if (unbinder != null) unbinder.a();
        if (presenter != null) presenter.detachView();
        if (presenter != null) presenter.destroy();
        // Clearing presenter makes a repeated w() skip detach and destroy.
        presenter = null;
        // Never reset in this class, so after this runIfAlive does nothing for the rest of this
        // instance's life.
        viewDestroyed = true;
    }

    @Override
    public void f() {
        super.f();
        clearCache();
    }

    public boolean isLazy() {
        return false;
    }

    @Override
    public final void e(Bundle outState) {
        super.e(outState);
    }

    public void clearCache() {
        // Does nothing while cache is null.
        if (cache != null) cache.clear();
    }

    /**
     * Runs the given action only if this fragment's view has not been destroyed.
     * @param run An action to run if this fragment is alive.
     */
    public final void runIfAlive(d.e.a.a_2<s> run) {
        if (!isViewDestroyed()) run.a();
    }

    /**
     * Shorthand method to attach a presenter to this fragment. The presenter is
     * kept until the fragment's view is destroyed.
     * @param presenter The presenter to attach
     * @param view The view to attach the presenter to
     * @param <T> The type parameter of the {@link BaseView}
     */
    public final <T extends BaseView> void attachPresenter(BasePresenter<T> presenter, T view) {
        i.b(presenter, "presenter");
        i.b(view, "view");
        presenter.setView(view);
        // A later call replaces this presenter without touching the earlier one; only the last one
        // stored is detached and destroyed in w().
        this.presenter = presenter;
    }

    public final boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public abstract void initViews();

}
