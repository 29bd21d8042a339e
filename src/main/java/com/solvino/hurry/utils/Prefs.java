package com.solvino.hurry.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import d.k;

public final class Prefs {
    public static final Prefs INSTANCE = new Prefs();
    private static final k<String, Boolean> shownWelcome = new k<>("shownWelcome", false);
    private static final k<String, Boolean> shownSwipeHint = new k<>("shownSwipeHint", false);
    private static final k<String, Boolean> purchased = new k<>("purchased", false);
    private static final k<String, Boolean> highQualityGifs = new k<>("highQualityGifs", false);
    private static final k<String, Boolean> sync = new k<>("sync", false);
    private static final k<String, Boolean> lightMode = new k<>("lightMode", false);
    private static final k<String, Long> lastEdited = new k<>("lastEdited", 0L);
    private static final k<String, String> notificationLimit = new k<>("notificationLimit", "0");
    private static final k<String, String> notificationFewDays = new k<>("notificationFewDays", "4");
    private static final k<String, Boolean> expandFirstEvent = new k<>("expandFirstEvent", true);
    private static final k<String, Long> lastBackedUp = new k<>("lastBackedUp", 0L);
    private static final k<String, Boolean> widgetArrows = new k<>("widgetArrows", true);
    private static final k<String, Boolean> hasShownUnlock = new k<>("hasShownUnlock", false);
    private static final k<String, Boolean> shownSyncPermissions = new k<>("shownSyncPermissions", false);
    // These flags only take effect once the upgrade has been purchased.
    private static final ArrayList<k<String, Boolean>> premiumKeys = d.a.h.a(new k[]{sync, lightMode, highQualityGifs, widgetArrows});

    private Prefs() {
    }

    public final k<String, Boolean> getShownWelcome() {
        return shownWelcome;
    }

    public final k<String, Boolean> getShownSwipeHint() {
        return shownSwipeHint;
    }

    public final k<String, Boolean> getPurchased() {
        return purchased;
    }

    public final k<String, Boolean> getHighQualityGifs() {
        return highQualityGifs;
    }

    public final k<String, Boolean> getSync() {
        return sync;
    }

    public final k<String, Boolean> getLightMode() {
        return lightMode;
    }

    public final k<String, Long> getLastEdited() {
        return lastEdited;
    }

    public final k<String, String> getNotificationLimit() {
        return notificationLimit;
    }

    public final k<String, String> getNotificationFewDays() {
        return notificationFewDays;
    }

    public final k<String, Boolean> getExpandFirstEvent() {
        return expandFirstEvent;
    }

    public final k<String, Long> getLastBackedUp() {
        return lastBackedUp;
    }

    public final k<String, Boolean> getWidgetArrows() {
        return widgetArrows;
    }

    public final k<String, Boolean> getHasShownUnlock() {
        return hasShownUnlock;
    }

    public final boolean isEnabled(Context context, k<String, Boolean> field) {
        return context != null ? (premiumKeys.contains(field) ? isEnabled(context, purchased) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(field.a(), field.b().booleanValue()) : PreferenceManager.getDefaultSharedPreferences(context).getBoolean(field.a(), field.b().booleanValue())) : field.b().booleanValue();
    }

    public final void setFlag(Context context, k<String, Boolean> field, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(field.a(), value).commit();
    }

    public final int getInt(Context context, k<String, Integer> field) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getInt(field.a(), ((Number) field.b()).intValue()) : ((Number) field.b()).intValue();
    }

    public final long getLong(Context context, k<String, Long> field) {
        if (context != null) {
            try {
                return PreferenceManager.getDefaultSharedPreferences(context).getLong(field.a(), ((Number) field.b()).longValue());
            } catch (Exception e) {
                // The value may have been stored as an int.
                int inte = this.getInt(context, new k<String, Integer>(field.a(), Integer.valueOf((int) ((Number) field.b()).longValue())));
                return inte == 0 ? ((Number) field.b()).longValue() : (long) inte;
            }
        }

        return ((Number) field.b()).longValue();
    }

    public final String getString(Context context, k<String, String> field) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getString(field.a(), field.b()) : field.b();
    }

    public final void setLong(Context context, k<String, Long> field, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(field.a(), value).commit();
    }
}
