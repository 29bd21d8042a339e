/*
 * Keeps the app's settings in the default SharedPreferences. Each setting is a Pair of key and
 * default value, exposed through a getter. The typed read methods look the key up and fall back to
 * the pair's default when nothing is stored or the Context is null. Boolean flags listed in
 * premiumKeys read as true only while the purchased flag is also true. Writes use commit, so the
 * value is saved before the setter returns.
 */
package com.solvino.hurry.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class Prefs {
    public static final Prefs INSTANCE = new Prefs();
    /** INSTANCE, under the name Kotlin-style callers use. */
    public static final Prefs Companion = INSTANCE;
    /**
     * Each Pair holds the stored key and the default used when the key is missing; Kotlin Pair
     * compares both parts for equality, which premiumKeys.contains relies on.
     */
    private static final Pair<String, Boolean> shownWelcome = new Pair<>("shownWelcome", false);
    private static final Pair<String, Boolean> shownSwipeHint = new Pair<>("shownSwipeHint", false);
    private static final Pair<String, Boolean> purchased = new Pair<>("purchased", false);
    private static final Pair<String, Boolean> highQualityGifs = new Pair<>("highQualityGifs", false);
    private static final Pair<String, Boolean> sync = new Pair<>("sync", false);
    private static final Pair<String, Boolean> lightMode = new Pair<>("lightMode", false);
    private static final Pair<String, Long> lastEdited = new Pair<>("lastEdited", 0L);
    /**
     * Both notification settings are kept as strings, not numbers, so they are read through
     * getString.
     */
    private static final Pair<String, String> notificationLimit = new Pair<>("notificationLimit", "0");
    private static final Pair<String, String> notificationFewDays = new Pair<>("notificationFewDays", "4");
    private static final Pair<String, Boolean> expandFirstEvent = new Pair<>("expandFirstEvent", true);
    private static final Pair<String, Long> lastBackedUp = new Pair<>("lastBackedUp", 0L);
    private static final Pair<String, Boolean> widgetArrows = new Pair<>("widgetArrows", true);
    private static final Pair<String, Boolean> hasShownUnlock = new Pair<>("hasShownUnlock", false);
    private static final Pair<String, Boolean> shownSyncPermissions = new Pair<>("shownSyncPermissions", false);
    // These flags only take effect once the upgrade has been purchased.
    private static final ArrayList<Pair<String, Boolean>> premiumKeys = CollectionsKt.arrayListOf(new Pair[]{sync, lightMode, highQualityGifs, widgetArrows});

    private Prefs() {
    }

    public final Pair<String, Boolean> getShownWelcome() {
        return shownWelcome;
    }

    public final Pair<String, Boolean> getShownSwipeHint() {
        return shownSwipeHint;
    }

    public final Pair<String, Boolean> getPurchased() {
        return purchased;
    }

    public final Pair<String, Boolean> getHighQualityGifs() {
        return highQualityGifs;
    }

    public final Pair<String, Boolean> getSync() {
        return sync;
    }

    public final Pair<String, Boolean> getLightMode() {
        return lightMode;
    }

    public final Pair<String, Long> getLastEdited() {
        return lastEdited;
    }

    public final Pair<String, String> getNotificationLimit() {
        return notificationLimit;
    }

    public final Pair<String, String> getNotificationFewDays() {
        return notificationFewDays;
    }

    public final Pair<String, Boolean> getExpandFirstEvent() {
        return expandFirstEvent;
    }

    public final Pair<String, Long> getLastBackedUp() {
        return lastBackedUp;
    }

    public final Pair<String, Boolean> getWidgetArrows() {
        return widgetArrows;
    }

    public final Pair<String, Boolean> getHasShownUnlock() {
        return hasShownUnlock;
    }

    /**
     * A null context returns the default. For a premium key the stored value counts only if
     * purchased also reads true, and the && skips the stored read when it doesn't. purchased is
     * not in premiumKeys, so the nested call goes one level deep and stops. Example: lightMode
     * stored true with purchased false gives false; with purchased true it gives true.
     */
    public final boolean isEnabled(Context context, Pair<String, Boolean> field) {
        return context != null ? (premiumKeys.contains(field) ? isEnabled(context, purchased) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(field.getFirst(), field.getSecond().booleanValue()) : PreferenceManager.getDefaultSharedPreferences(context).getBoolean(field.getFirst(), field.getSecond().booleanValue())) : field.getSecond().booleanValue();
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored; unlike
     * the readers, this has no null-context fallback.
     */
    public final void setFlag(Context context, Pair<String, Boolean> field, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(field.getFirst(), value).commit();
    }

    /**
     * No Pair<String, Integer> key is declared in this class; getLong uses this method to re-read
     * a key whose value was stored as an int.
     */
    public final int getInt(Context context, Pair<String, Integer> field) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getInt(field.getFirst(), ((Number) field.getSecond()).intValue()) : ((Number) field.getSecond()).intValue();
    }

    public final long getLong(Context context, Pair<String, Long> field) {
        if (context != null) {
            try {
                return PreferenceManager.getDefaultSharedPreferences(context).getLong(field.getFirst(), ((Number) field.getSecond()).longValue());
            } catch (Exception e) {
                // The value may have been stored as an int.
                int inte = this.getInt(context, new Pair<String, Integer>(field.getFirst(), Integer.valueOf((int) ((Number) field.getSecond()).longValue())));
                // A stored int of 0 is treated as absent and yields the long default. Example:
                // lastEdited stored as int 1500 returns 1500L, and stored as int 0 returns the
                // default 0L. If getInt also throws, that exception reaches the caller.
                return inte == 0 ? ((Number) field.getSecond()).longValue() : (long) inte;
            }
        }

        return ((Number) field.getSecond()).longValue();
    }

    public final String getString(Context context, Pair<String, String> field) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getString(field.getFirst(), field.getSecond()) : field.getSecond();
    }

    /**
     * Stores a real long, so later getLong reads of this key don't need the int fallback.
     */
    public final void setLong(Context context, Pair<String, Long> field, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(field.getFirst(), value).commit();
    }
}
