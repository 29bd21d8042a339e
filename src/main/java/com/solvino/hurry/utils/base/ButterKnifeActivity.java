/*
 * Activity base that binds Butter Knife fields whenever a layout id is set and releases the
 * binding when the activity is destroyed.
 */
package com.solvino.hurry.utils.base;

import android.app.Activity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeActivity extends BaseActivity {

    private Unbinder unbinder;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding comes after super.setContentView so the layout's views already exist.
        unbinder = ButterKnife.bind((Activity) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
