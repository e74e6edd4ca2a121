/*
 * Robolectric tests for two flows: the reporter's album and photo pick, and the app rating prompt.
 * The reporter test serves the device's photos from a fake provider registered under the
 * MediaStore authority. It then checks the send intent built for the picked photo. The rating test
 * seeds the AppRater preferences before init, so opening the station screen shows the prompt. It
 * then checks the store intent and that the prompt does not return.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.TestApp;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.rating.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static com.fenvitor.player.library.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reporter's album and photo pick, and the app rating prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReporterAndRatingTest extends TestApp.WithServer {
    /** The device's photos: 8 in "Camera", newest first. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort and returns rows with ids 8 down to 1, each in the
         * album "Camera". MatrixCursor.addRow throws unless the projection has exactly two
         * columns, read as id and album name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 8; id >= 1; id--) {
                cursor.addRow(new Object[]{id, "Camera"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void reporterOpensAnAlbumAndSendsThePickedPhoto() throws Exception {
        // Queries to the MediaStore authority reach Photos from here on.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Granting the read permission lets the reporter query photos without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SingleScreenActivity a = open("city-fm", "Shows");
        UIObject node = new UIObject();
        node.addAttribute(new UIAttribute(UIObject.TYPENAME, "reporter"));
        show(a, node);
        // the album overview: its title and 6 tiles, the last one "2 more"
        waitForText(a, "Camera");
        // The last overview tile shows a count of the photos left over: 8 photos minus 6 tiles
        // gives "2". Clicking that tile opens the album.
        click(waitFor(a, v -> v.getId() == R.id.picture_count && v.isShown()
                && ((TextView) v).getText().toString().equals("2")));
        // the album: its title on top and all 8 photos
        waitUntil("album opened", () -> find(root(a), v -> v.getId() == R.id.picture_count && v.isShown()) == null
                && find(root(a), v -> hasText(v, "Camera")) != null);
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView)
                near(waitForText(a, "Camera"), androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Rows come newest first (8, 7, 6, …), so the third child, at index 2, is photo 6.
        click(grid.getChildAt(2));
        // The started activity is a chooser; it carries the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is photo 6's content URI under the external images collection.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ratingPromptOpensTheStoreLink() throws Exception {
        // installed a week ago and launched twice before
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("apprater_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))
                .putInt("apprater_launch_times", 2).commit();
        assertTrue(library());
        com.fenvitor.player.library.managers.application.ApplicationManager.getInstance().setGdprUserConsent(true);
        // init reads the seeded preferences; opening the screen below is then counted as the third
        // launch.
        AppRater.init(RuntimeEnvironment.getApplication());
        // the third launch: the station screen asks for a rating
        SingleScreenActivity a = open("city-fm", "Shows");
        // The latest AlertDialog is the rating prompt raised while the station screen opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the click can start the store activity before it is
        // read.
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=radio-app"), store.getData());
        // rated: never asked again
        assertTrue(!AppRater.showRateDialogIfNeeded(a));
    }
}
