/*
 * Drives the add screen as a user would and then reads what reached a freshly emptied store. Each
 * test opens the screen, types and picks values through dialogs, and saves; listed then returns
 * the stored events that lie after the current moment. The tests cover refusing a missing name or
 * time, editing, deleting after confirmation, and custom and annual repeat rules. They also cover
 * importing an own photo from a test content provider, including its EXIF turn and scaling, and
 * refusing a GIF. tearDown clears any RxJava scheduler hooks so that they do not carry into the
 * next test.
 */
package com.solvino.hurry.ui.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.media.ExifInterface;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.count.dowsan.R;
import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.entity.RecurAnnualMonth;
import com.solvino.hurry.model.entity.RecurAnnualType;
import com.solvino.hurry.model.entity.RecurAnnualWeekday;
import com.solvino.hurry.model.entity.RecurType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.ui.add.AddScreen.idle;
import static com.solvino.hurry.ui.add.AddScreen.inDays;
import static com.solvino.hurry.ui.add.AddScreen.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddEventTest {
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty store, so the size assertions count only what the test
        // itself saved.
        dao = Events.freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Resolves a string resource through the application, so that it matches the text the screen
     * shows.
     */
    private static String string(int id) {
        return Events.app().getString(id);
    }

    @Test
    public void aNewEventWithNameAndTimeIsSavedAndListed() {
        AddScreen screen = AddScreen.openNew();
        screen.type("Summer trip");
        Calendar at = inDays(30);
        screen.pickTime(at);
        screen.click(R.id.saveButton);

        List<Event> events = listed(dao);
        assertEquals(1, events.size());
        Event saved = events.get(0);
        assertEquals("Summer trip", saved.getName());
        assertEquals(at.getTimeInMillis(), saved.getTime());
        // The saved event gets a generated id of seven characters and both gradient colours,
        // although the test sets neither.
        assertEquals(7, saved.getId().length());
        assertTrue(saved.getStartColor() != null && saved.getEndColor() != null);
        // A successful save closes the screen.
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessageAndNothingIsSaved() {
        AddScreen screen = AddScreen.openNew();
        screen.pickTime(inDays(3));
        screen.click(R.id.saveButton);

        assertEquals(string(R.string.you_did_not_enter_a_name), ShadowToast.getTextOfLatestToast());
        // A lower bound of 0 covers every stored time, so an empty list means that nothing at all
        // was written.
        assertTrue(dao.getEventsAfter(0).blockingGet().isEmpty());
        // The screen stays open after a refusal, so the user can correct the input.
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void aMissingTimeIsRefusedWithItsMessage() {
        AddScreen screen = AddScreen.openNew();
        screen.type("Someday");
        screen.click(R.id.saveButton);

        assertEquals(string(R.string.you_did_not_enter_a_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getEventsAfter(0).blockingGet().isEmpty());
    }

    @Test
    public void editingChangesTheStoredEvent() {
        // The event is stored first, and the screen opens with it as arguments, so the name field
        // arrives already filled.
        Event party = Events.add(dao, "party01", "Party", inDays(10).getTimeInMillis(), NotificationType.ALL);
        AddScreen screen = AddScreen.openEdit(party);
        assertEquals("Party", screen.text(R.id.name));

        screen.type("Garden party");
        screen.click(R.id.saveButton);

        List<Event> events = listed(dao);
        assertEquals(1, events.size());
        // Editing keeps the same id and rewrites that row; it does not add a second event.
        assertEquals("party01", events.get(0).getId());
        assertEquals("Garden party", events.get(0).getName());
        // Only the name was changed, so the stored time must stay as it was.
        assertEquals(party.getTime(), events.get(0).getTime());
    }

    @Test
    public void deleteFromTheMenuAsksFirstThenRemovesTheEvent() {
        Event party = Events.add(dao, "party02", "Party", inDays(10).getTimeInMillis(), NotificationType.ALL);
        AddScreen screen = AddScreen.openEdit(party);
        screen.menu(R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog is showing but not yet answered, so the event is still stored.
        assertEquals(1, listed(dao).size());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the store is checked.
        idle();
        assertTrue(listed(dao).isEmpty());
        assertNull(dao.getEventById("party02").blockingGet());
        assertTrue(screen.activity.isFinishing());
    }

    /**
     * Opens the repeat dialog and clicks the item at the rule's ordinal, which relies on the list
     * showing the rules in enum order.
     */
    private static void chooseRepeat(AddScreen screen, RecurType type) {
        screen.click(R.id.repeatLink);
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(type.ordinal());
        idle();
    }

    @Test
    public void aRepeatEveryFewDaysIsStored() {
        AddScreen screen = AddScreen.openNew();
        screen.type("Water the plants");
        screen.pickTime(inDays(2));
        chooseRepeat(screen, RecurType.CUSTOM);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) org.robolectric.Shadows.shadowOf(days).getView()).setValue(10);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Before saving, the link already shows the chosen count through the days string.
        assertEquals(Events.app().getString(R.string.amount_days, 10), screen.text(R.id.repeatLink));
        screen.click(R.id.saveButton);

        Event saved = listed(dao).get(0);
        assertEquals(RecurType.CUSTOM, saved.getRecurType());
        assertEquals(Integer.valueOf(10), saved.getCustomRecurDays());
    }

    @Test
    public void anAnnualRuleIsStored() {
        AddScreen screen = AddScreen.openNew();
        screen.type("Book club");
        screen.pickTime(inDays(2));
        chooseRepeat(screen, RecurType.ANNUAL);
        // The annual rule is picked through three list dialogs in turn: the weekday, then its
        // position in the month, then the month. Each item is clicked by its enum ordinal.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(RecurAnnualWeekday.TUESDAY.ordinal());
        idle();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(RecurAnnualType.SECOND.ordinal());
        idle();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(RecurAnnualMonth.MAR.ordinal());
        idle();
        // The link text formats the weekday and the localized month into the string for the second
        // weekday of the month.
        assertEquals(Events.app().getString(R.string.second_weekday_in_month, RecurAnnualWeekday.TUESDAY.getWeekday(),
                RecurAnnualMonth.MAR.getMonth(Events.app())), screen.text(R.id.repeatLink));
        screen.click(R.id.saveButton);

        Event saved = listed(dao).get(0);
        assertEquals(RecurType.ANNUAL, saved.getRecurType());
        assertEquals(RecurAnnualWeekday.TUESDAY, saved.getRecurAnnualWeekday());
        assertEquals(RecurAnnualType.SECOND, saved.getRecurAnnualType());
        assertEquals(RecurAnnualMonth.MAR, saved.getRecurAnnualMonth());
    }

    /** Opens the optional items and picks "own photo", as a user does; the picker then waits for a result. */
    private static ShadowActivity.IntentForResult chooseOwnPhoto(AddScreen screen) throws InterruptedException {
        // Clicking the header shows the optional items, so the photo spinner can be reached.
        screen.click(R.id.optionalHeader);
        Thread.sleep(600); // the photo spinner ignores selections in the screen's first 500 ms
        ((Spinner) screen.activity.findViewById(R.id.photosType)).setSelection(1);
        idle();
        ShadowActivity.IntentForResult chooser = screen.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        return chooser;
    }

    /** A photo taken sideways: 40 x 20 pixels, tagged to be turned a quarter clockwise. */
    private static File sidewaysPhoto() throws Exception {
        // An all-black 40 x 20 image, saved as a JPEG in the cache folder so that the gallery
        // provider can serve it.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        File file = new File(Events.app().getCacheDir(), "sideways.jpg");
        ImageIO.write(image, "jpg", file);
        // The orientation tag is written into the existing JPEG afterwards and saved back into the
        // same file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /** A gallery: it serves the sideways photo as content://gallery/images/1, a JPEG. */
    public static class Gallery extends ContentProvider {
        /**
         * Only openFile and getType matter to the screen's import; the other operations are
         * stubbed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same cached file, read-only, so the path part of the URI is
            // never checked.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "sideways.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void anOwnPhotoIsCopiedAndTurnedUprightByItsExifOrientation() throws Exception {
        sidewaysPhoto();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        AddScreen screen = AddScreen.openNew();
        screen.type("Photo day");
        screen.pickTime(inDays(5));
        // Answers the chooser as the system would, with RESULT_OK and the gallery URI of the
        // picked image.
        screen.result(chooseOwnPhoto(screen), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        screen.click(R.id.saveButton);

        Event saved = listed(dao).get(0);
        assertEquals(PhotoType.USER, saved.getPhotos());
        // The stored photo URI points to a copy in the app's files folder, not to the gallery's
        // file.
        File copy = new File(saved.getPhotoUri().getPath());
        assertEquals(Events.app().getFilesDir(), copy.getParentFile());
        // Worked numbers: a quarter turn makes the 40 x 20 source 20 x 40, and scaling the width
        // from 20 to 1000 is a factor of 50, so the height becomes 40 x 50 = 2000.
        BufferedImage upright = ImageIO.read(copy);
        // Turned upright (portrait) and scaled to 1000 pixels wide.
        assertEquals(1000, upright.getWidth());
        assertEquals(2000, upright.getHeight());
    }

    @Test
    public void aPickedGifIsRefusedAndThePhotoChoiceReset() throws Exception {
        // A file holding only the GIF signature, handed over as a plain file URI rather than
        // through a provider.
        File gif = new File(Events.app().getCacheDir(), "moving.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write("GIF89a".getBytes("US-ASCII"));
        }
        AddScreen screen = AddScreen.openNew();
        screen.result(chooseOwnPhoto(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));

        // The pick is refused with the generic failure toast.
        assertEquals(string(R.string.sorry_that_didnt_work), ShadowToast.getTextOfLatestToast());
        // The spinner falls back to position 0, so the own-photo choice does not stay selected
        // after the failure.
        assertEquals(0, ((Spinner) screen.activity.findViewById(R.id.photosType)).getSelectedItemPosition());
    }
}
