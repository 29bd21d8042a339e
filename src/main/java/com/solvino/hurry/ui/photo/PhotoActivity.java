/*
 * Hosts the photo-picking screen: the base activity calls createFragment, which hands back a new
 * PhotoFragment as the content. onCreate only delegates to the base activity.
 */
package com.solvino.hurry.ui.photo;

import android.os.Bundle;

import com.solvino.hurry.utils.api.LocationHelper;
import com.solvino.hurry.utils.base.BaseFragment;

public final class PhotoActivity extends LocationHelper.PermissionFragmentActivity {
    public PhotoFragment newPhotoFragment() {
        return new PhotoFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseFragment createFragment() {
        return newPhotoFragment();
    }
}
