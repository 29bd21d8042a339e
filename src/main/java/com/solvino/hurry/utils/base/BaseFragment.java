package com.solvino.hurry.utils.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

import java.util.HashMap;

/**
 * Abstract base fragment which binds its views with Butter Knife and holds an
 * attached {@link com.solvino.hurry.ui.base.BasePresenter}.
 */
public abstract class BaseFragment extends Fragment {

    private HashMap cache;

    private boolean viewDestroyed = false;
    private BasePresenter<? extends BaseView> presenter;
    private Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) Intrinsics.throwNpe();
        // The Unbinder is kept for onDestroy(); initViews runs afterwards, so subclasses see whatever this
        // step sets up.
        unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbinder goes first, then the presenter is detached from its view before it is
        // destroyed.
        if (unbinder != null) unbinder.unbind();
        if (presenter != null) presenter.detachView();
        if (presenter != null) presenter.dispose();
        // Clearing presenter makes a repeated onDestroy() skip detach and destroy.
        presenter = null;
        // Never reset in this class, so after this runIfAlive does nothing for the rest of this
        // instance's life.
        viewDestroyed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void clearCache() {
        // Does nothing while cache is null.
        if (cache != null) cache.clear();
    }

    /**
     * Runs the given action only if this fragment's view has not been destroyed.
     * @param run An action to run if this fragment is alive.
     */
    public final void runIfAlive(Function0<Unit> run) {
        if (!isViewDestroyed()) run.invoke();
    }

    /**
     * Shorthand method to attach a presenter to this fragment. The presenter is
     * kept until the fragment's view is destroyed.
     * @param presenter The presenter to attach
     * @param view The view to attach the presenter to
     * @param <T> The type parameter of the {@link BaseView}
     */
    public final <T extends BaseView> void attachPresenter(BasePresenter<T> presenter, T view) {
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        Intrinsics.checkParameterIsNotNull(view, "view");
        presenter.setView(view);
        // A later call replaces this presenter without touching the earlier one; only the last one
        // stored is detached and destroyed in onDestroy().
        this.presenter = presenter;
    }

    public final boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public abstract void initViews();

}
