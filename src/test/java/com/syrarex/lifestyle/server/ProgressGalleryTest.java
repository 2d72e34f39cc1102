/*
 * Drives ProgressGalleryActivity for a premium user under Robolectric, walking the real screens in
 * turn: the source dialog, the chooser result, CropImageActivity, the entry screen with its date
 * dialog, and the note screen. While another screen runs, the gallery's ActivityController is
 * paused, and it is resumed once that screen finishes; openEntry does the pause and
 * pickDateAndSave does the resume, so the two must be called in that order. Tests check the
 * gallery's RecyclerView count, rows in the server's progress and images tables, and photo bytes
 * fetched back through StandIn.download.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.FullScreenViewActivity;
import com.syrarex.lifestyle.activity.NoteActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryItemActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * The progress gallery of a subscriber: two photos go up through LC_Upload.php with their entries
 * (each with its picked date), a note is saved, one photo is deleted; full screen and share read the
 * photo back from LC_Download.php.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressGalleryTest {

    /**
     * Provides the cache directory for picked files and the shadow that grants the camera
     * permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A real JPEG (the share decodes it) of one colour. */
    private static byte[] photo(int rgb) throws Exception {
        // A 64 by 48 image filled with one colour, so two calls with different colours give byte
        // arrays that assertArrayEquals can tell apart.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Add photo: image chooser, crop, the entry screen with an answer and the date picked in its calendar, save. */
    private void addPhoto(ActivityController<ProgressGalleryActivity> controller, byte[] bytes,
                          int year, int zeroBasedMonth, int day) throws Exception {
        pickDateAndSave(controller, openEntry(controller, bytes), year, zeroBasedMonth, day);
    }

    /** Image chooser and crop, up to the entry screen with an answer ticked. */
    private ProgressGalleryItemActivity openEntry(ActivityController<ProgressGalleryActivity> controller, byte[] bytes)
            throws Exception {
        ProgressGalleryActivity gallery = controller.get();
        ShadowActivity shadow = shadowOf(gallery);
        // Opens the source dialog, whose gallery button launches the image chooser for a result.
        gallery.findViewById(R.id.add_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The picked file is written into the app's cache directory and returned to the gallery as
        // a file Uri.
        File picked = File.createTempFile("picked", ".jpg", app.getCacheDir());
        Files.write(picked.toPath(), bytes);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The chooser result makes the gallery start the crop screen for a result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper really runs, and its own result code and intent are handed back, so the
        // gallery receives a genuine cropped image.
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // After cropping, the gallery starts the entry screen as a plain activity.
        Intent entry = shadow.getNextStartedActivity();
        assertEquals(ProgressGalleryItemActivity.class.getName(), entry.getComponent().getClassName());
        // Paused while the entry screen is in front; pickDateAndSave resumes it.
        controller.pause();
        ProgressGalleryItemActivity item = Robolectric.buildActivity(ProgressGalleryItemActivity.class, entry).setup().get();
        ((RadioButton) item.findViewById(R.id.rd_yes)).setChecked(true);
        return item;
    }

    private void pickDateAndSave(ActivityController<ProgressGalleryActivity> controller, ProgressGalleryItemActivity item,
                                 int year, int zeroBasedMonth, int day) {
        // Opens the calendar dialog; DatePicker months are zero-based, so 11 means December.
        item.findViewById(R.id.set_date).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.date_picker)).updateDate(year, zeroBasedMonth, day);
        calendar.findViewById(R.id.done_btn).performClick();
        item.findViewById(R.id.save_progress_btn).performClick();
        // The entry screen finishes only after a successful save, so this waits for the upload.
        StandIn.await("the photo saved", item::isFinishing);
        // Clears the queued starts so that later getNextStartedActivity calls see only new
        // launches.
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.resume();
    }

    /** A saved photo's note: read with the edit button shown, then edited (the input holds {@code saved}) and saved. */
    private NoteActivity editNote(ActivityController<ProgressGalleryActivity> controller, Intent noteIntent,
                                  String saved, String typed) {
        // Paused while the note screen is in front, and resumed after it finishes.
        controller.pause();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, noteIntent).setup().get();
        EditText input = note.findViewById(R.id.note_text);
        // The note opens read-only: the edit button is shown and the input is hidden until edit is
        // clicked.
        assertTrue(note.findViewById(R.id.edit_btn).isShown());
        assertFalse(input.isShown());
        note.findViewById(R.id.edit_btn).performClick();
        assertTrue(input.isShown());
        // The input is prefilled with the note already saved on the server; it is empty for a new
        // note.
        assertEquals(saved, input.getText().toString());
        input.setText(typed);
        note.findViewById(R.id.save_note_button).performClick();
        StandIn.await("the note saved", note::isFinishing);
        controller.resume();
        return note;
    }

    @Test
    public void theNextPhotoOfTheSameVisitIsNotSavedWithTheLastPhotosDate() throws Exception {
        String userId = StandIn.signIn();
        StandIn.buyPlan(userId, "lifestyle_premium_1m");
        // Granted up front, since the gallery may ask for the camera before it offers a source.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ProgressGalleryActivity> controller = Robolectric.buildActivity(ProgressGalleryActivity.class).setup();
        RecyclerView strip = controller.get().findViewById(R.id.gallery_recycler);
        StandIn.await("the empty gallery", () -> controller.get().findViewById(R.id.no_image_layout).getVisibility() == View.VISIBLE);
        addPhoto(controller, photo(0x336699), 2025, 11, 15);
        StandIn.await("one photo listed", () -> StandIn.count(strip) == 1);
        // Moves the second pick into a later second than the first, so the two photos get
        // different names.
        Thread.sleep(1100);

        ProgressGalleryItemActivity next = openEntry(controller, photo(0x996633));
        // Saving before any date is picked shows progress_img_error1 and keeps the screen open, so
        // the first photo's date does not carry over.
        next.findViewById(R.id.save_progress_btn).performClick();
        assertEquals(app.getString(R.string.progress_img_error1), ShadowToast.getTextOfLatestToast());
        assertFalse(next.isFinishing());
        // A calendar closed without Today or Done keeps the date, which the note then fixes: today.
        next.findViewById(R.id.set_date).performClick();
        ShadowDialog.getLatestDialog().cancel();
        next.findViewById(R.id.set_note).performClick();
        // Cancelling the calendar sets no date; opening the note then fills today's date into the
        // label, in the form "d MMM, yyyy".
        assertEquals(new SimpleDateFormat("d MMM, yyyy", Locale.US).format(new Date()),
                ((TextView) next.findViewById(R.id.set_date)).getText().toString());
        pickDateAndSave(controller, next, 2025, 10, 3);
        // Dates are stored with 1-based months: zero-based 11 becomes 12 and 10 becomes 11, listed
        // in insertion order by progressId.
        assertEquals("2025-12-15 2025-11-03", StandIn.server("SELECT group_concat(progressDate, ' ') FROM "
                + "(SELECT progressDate FROM progress WHERE userId = ? ORDER BY progressId)", userId));
    }

    @Test
    public void twoPhotosANoteAndADeleteReachTheServerAndThePhotoComesBack() throws Exception {
        String userId = StandIn.signIn();
        StandIn.buyPlan(userId, "lifestyle_premium_1m"); // a second photo needs premium
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ProgressGalleryActivity> controller = Robolectric.buildActivity(ProgressGalleryActivity.class).setup();
        ProgressGalleryActivity gallery = controller.get();
        RecyclerView strip = gallery.findViewById(R.id.gallery_recycler);
        StandIn.await("the empty gallery", () -> gallery.findViewById(R.id.no_image_layout).getVisibility() == View.VISIBLE);

        byte[] front = photo(0x336699);
        addPhoto(controller, front, 2025, 11, 15);
        StandIn.await("one photo listed", () -> StandIn.count(strip) == 1);
        Thread.sleep(1100); // the app names a photo by the second it was picked
        byte[] side = photo(0x996633);
        addPhoto(controller, side, 2026, 0, 5);
        StandIn.await("two photos listed", () -> StandIn.count(strip) == 2);
        assertEquals("2", StandIn.server("SELECT count(*) FROM progress WHERE userId = ?", userId));
        // Each saved photo also adds one images row of kind 'progress'.
        assertEquals("2", StandIn.server("SELECT count(*) FROM images WHERE kind = 'progress' AND userId = ?", userId));
        // Each entry carries the picked date with its 1-based month.
        assertEquals("2025-12-15 2026-01-05", StandIn.server("SELECT group_concat(progressDate, ' ') FROM "
                + "(SELECT progressDate FROM progress WHERE userId = ? ORDER BY progressId)", userId));

        // The newest photo first: full screen shows it from LC_Download.php.
        gallery.findViewById(R.id.forward_img).performClick();
        // The gallery labels dates as "d MMM yyyy", without the comma the entry screen uses.
        assertEquals("5 Jan 2026", ((TextView) gallery.findViewById(R.id.date_txt)).getText().toString());
        // While a photo is shown, this same view opens it full screen.
        gallery.findViewById(R.id.add_image_layout).performClick();
        Intent full = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        // The bytes at imgUrl equal the bytes picked, so the uploaded file is the one served back.
        assertArrayEquals(side, StandIn.download(full.getStringExtra("imgUrl")));

        gallery.findViewById(R.id.note_layout).performClick();
        Intent noteIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        // progressId is read as an int (0 if absent) and turned into a string for the SQL
        // parameter.
        String sideId = "" + noteIntent.getIntExtra("progressId", 0);
        editNote(controller, noteIntent, "", "Side view, week 6");
        assertEquals("Side view, week 6", StandIn.server("SELECT note FROM progress WHERE progressId = ?", sideId));
        // Opened again, the saved note is read first, then edited.
        gallery.findViewById(R.id.note_layout).performClick();
        NoteActivity reread = editNote(controller, shadowOf(gallery).getNextStartedActivity(), "Side view, week 6", "0.5 kg less, week 7");
        // note_show keeps the text read when the screen opened; only the server holds the edited
        // note.
        assertEquals("Side view, week 6", ((TextView) reread.findViewById(R.id.note_show)).getText().toString());
        assertEquals("0.5 kg less, week 7", StandIn.server("SELECT note FROM progress WHERE progressId = ?", sideId));

        gallery.findViewById(R.id.share_layout).performClick();
        // Share starts its chooser asynchronously, after it has the photo, so the test polls for
        // the launch.
        StandIn.await("the share sheet", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries the photo as a stream extra.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        gallery.findViewById(R.id.delete_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // grant_btn confirms the delete in the dialog.
        confirm.findViewById(R.id.grant_btn).performClick();
        StandIn.await("the photo deleted", () -> StandIn.count(strip) == 1);
        assertEquals("1", StandIn.server("SELECT count(*) FROM progress WHERE userId = ?", userId));
        // The deleted entry's row is gone, so the query returns null.
        assertEquals(null, StandIn.server("SELECT 1 FROM progress WHERE progressId = ?", sideId));
        assertEquals("1", StandIn.server("SELECT count(*) FROM images WHERE kind = 'progress' AND userId = ?", userId));

        // A fresh activity reloads from the server, so only the first photo, dated in the previous
        // month of that pair, remains.
        ProgressGalleryActivity reopened = Robolectric.buildActivity(ProgressGalleryActivity.class).setup().get();
        RecyclerView reloaded = reopened.findViewById(R.id.gallery_recycler);
        StandIn.await("the gallery reloaded", () -> StandIn.count(reloaded) == 1);
        reopened.findViewById(R.id.forward_img).performClick();
        assertEquals("15 Dec 2025", ((TextView) reopened.findViewById(R.id.date_txt)).getText().toString());
        reopened.findViewById(R.id.add_image_layout).performClick();
        assertArrayEquals(front, StandIn.download(shadowOf(reopened).getNextStartedActivity().getStringExtra("imgUrl")));
    }
}
