/*
 * Tests GalleryActivity under Robolectric over files written into TestUtil.folder, opening a fresh
 * activity whenever the folder changes. The tests cover listing order and age labels, the empty
 * text, listing with no network, and play and pause per row. They also cover the options dialog
 * opened from a row (share, ringtone, notification, and delete with a confirmation), the way back
 * to the record screen, and TimeFormatter's thresholds.
 */
package com.cyvevex.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tool.voicechanger.R;

import app.audio.Recording;
import app.audio.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private GalleryActivity activity;
    private File older;
    private File newer;

    /**
     * Each call builds a new activity and runs pending tasks, so the list reflects the files that
     * exist at that moment.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TestUtil.finishTasks();
    }

    /**
     * The older file is dated two hours back and the newer one five minutes back, so order and age
     * labels are fixed. newer keeps an mp3 name although writeWav writes it, and notes.txt is a
     * non-audio file that must be left out.
     */
    private void openWithFiles() throws Exception {
        older = TestUtil.writeWav("older.wav", TestUtil.ramp(88200));
        older.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        newer = TestUtil.writeWav("newer.mp3", TestUtil.ramp(44100));
        newer.setLastModified(System.currentTimeMillis() - 5 * 60 * 1000);
        Files.write(new File(TestUtil.folder(), "notes.txt").toPath(), "text".getBytes());
        open();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.list_voices);
    }

    /**
     * Adapter items are cast to Recording, so a wrong item type fails here rather than in an
     * assertion.
     */
    private Recording recording(int position) {
        return (Recording) list().getAdapter().getItem(position);
    }

    /**
     * Builds a fresh row view each time, so checks see the state after the latest click.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * A row's share button opens the options dialog, which is taken as the latest dialog shown.
     */
    private Dialog options(int position) {
        row(position).findViewById(R.id.btn_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsAudioFilesNewestFirstWithTheirAge() throws Exception {
        openWithFiles();
        // notes.txt is not counted: only the two audio files appear, ordered newest first by
        // modification time.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("newer", recording(0).getName());
        assertEquals("older", recording(1).getName());
        // Five minutes back is about 300 seconds, and 300 / 60 gives the label "5 minutes ago".
        assertEquals("5 minutes ago", ((TextView) row(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void showsEmptyTextWithoutFilesAndListsFilesOffline() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_result).getVisibility());

        TestUtil.writeWav("take.wav", TestUtil.ramp(100));
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the local file must still be listed.
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals("take", recording(0).getName());
    }

    @Test
    public void playsAndPausesRows() throws Exception {
        openWithFiles();
        row(1).findViewById(R.id.btn_play).performClick();
        assertTrue(recording(1).isPlaying());
        // While a row plays, its button background comes from the pause drawable.
        assertEquals(R.drawable.pause, shadowOf(row(1).findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
        // A second click on the same row pauses it.
        row(1).findViewById(R.id.btn_play).performClick();
        assertFalse(recording(1).isPlaying());

        row(1).findViewById(R.id.btn_play).performClick();
        // Starting row 0 clears row 1's playing flag.
        row(0).findViewById(R.id.btn_play).performClick();
        assertFalse(recording(1).isPlaying());
        assertTrue(recording(0).isPlaying());

        row(1).findViewById(R.id.btn_play).performClick();
        // Clicking row 1 moves playback back to the older file, which must end within 2.1 seconds
        // and leave neither row playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(recording(0).isPlaying());
        assertFalse(recording(1).isPlaying());
    }

    @Test
    public void optionsShareAndSetAsRingtoneOrNotification() throws Exception {
        openWithFiles();
        Dialog dialog = options(1);
        // The close button dismisses the dialog without acting on the file.
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());

        options(1).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file URI as
        // its stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));

        options(1).findViewById(R.id.set_ringtone_btn).performClick();
        assertEquals(activity.getString(R.string.info_set_ringtone_successfully), ShadowToast.getTextOfLatestToast());
        // Setting a ringtone inserts a MediaStore row whose DATA is the file path and whose
        // IS_RINGTONE is true.
        ContentValues ringtone = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(older.getAbsolutePath(), ringtone.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(ringtone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

        RoboCursor registered = new RoboCursor();
        registered.setColumnNames(Arrays.asList(BaseColumns._ID));
        registered.setResults(new Object[][]{{"7"}});
        // A cursor returning id 7 for the audio content URI makes the file look registered. The
        // notification path is then expected to update that row, selected by 7.
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, registered);
        options(1).findViewById(R.id.set_notification_btn).performClick();
        assertEquals(activity.getString(R.string.info_set_notification_successfully), ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals("7", update.getSelectionArgs()[0]);
        assertTrue(update.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
    }

    /**
     * Opens the row's options, taps delete, then taps the given button on the confirmation dialog
     * that follows.
     */
    private void delete(int position, int button) {
        options(position).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        openWithFiles();
        // Cancel and close both leave the file and its row in place.
        delete(1, R.id.cancelBtn);
        delete(1, R.id.close_btn);
        assertTrue(older.exists());
        assertEquals(2, list().getAdapter().getCount());

        delete(1, R.id.okBtn);
        // The deletion is checked by polling until the row count drops, not by asserting at once.
        TestUtil.waitFor(() -> list().getAdapter().getCount() == 1);
        assertFalse(older.exists());
        // One file remains, so the empty text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_result).getVisibility());
        delete(0, R.id.okBtn);
        // Removing the last file brings the empty text back.
        TestUtil.waitFor(() -> activity.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        assertFalse(newer.exists());
    }

    @Test
    public void micAndBackReturnToRecordScreen() throws Exception {
        open();
        activity.findViewById(R.id.btn_gallery_mic).performClick();
        // The mic button starts RecordActivity and finishes the gallery; back is consumed and does
        // the same.
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        open();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeFormatterRanges() {
        Context context = RuntimeEnvironment.getApplication();
        // The pairs sit on each boundary: 59 and 60 seconds, 3599 and 3600, then 86399 as 23 hours
        // and 172800 as 2 days.
        assertEquals("just now", TimeFormatter.format(context, 59));
        assertEquals("1 minute ago", TimeFormatter.format(context, 60));
        assertEquals("59 minutes ago", TimeFormatter.format(context, 3599));
        assertEquals("1 hour ago", TimeFormatter.format(context, 3600));
        assertEquals("23 hours ago", TimeFormatter.format(context, 86399));
        assertEquals("2 days ago", TimeFormatter.format(context, 2 * 86400));
    }
}
