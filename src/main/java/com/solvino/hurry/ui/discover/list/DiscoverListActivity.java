/*
 * Hosts a single DiscoverListFragment. createFragment hands a newly built fragment to
 * SingleFragmentActivity, and onCreate adds nothing beyond the superclass.
 */
package com.solvino.hurry.ui.discover.list;

import android.os.Bundle;

import com.solvino.hurry.utils.SingleFragmentActivity;
import com.solvino.hurry.utils.base.BaseFragment;

public final class DiscoverListActivity extends SingleFragmentActivity {

    @Override
    public BaseFragment createFragment() {
        return createListFragment();
    }

    /**
     * Returns a new fragment on each call.
     */
    public DiscoverListFragment createListFragment() {
        return new DiscoverListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
