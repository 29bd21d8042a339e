package com.solvino.hurry.utils;

import com.facebook.soloader.SoLoader;

/** Robolectric's host set-up: the host has no native library folder, so SoLoader runs in test mode before App starts Fresco. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
