/*
 * Drives RecordActivity under Robolectric through recording, playback, navigation, the back-key
 * rating dialog and ads. It checks icons by the drawable resource they were created from, the
 * timer label, and the WAV file left in the app folder. Microphone input comes from a RampSource,
 * whose sample i holds i, so a file's samples can be checked against their index.
 * ShadowAudioRecord hands that source to the recorder, and an optional shadow makes AudioRecord
 * report itself uninitialized. The main looper is advanced by hand with idle, while work off the
 * main thread is awaited with TestUtil.waitFor before stop is clicked.
 */
package com.cyvevex.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tool.voicechanger.R;

import app.audio.WavWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /** Delivers a ramp of the given number of samples, then nothing. */
    static class RampSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Number of samples to hand out before every later read returns 0.
         */
        final int total;
        /**
         * Volatile because TestUtil.waitFor polls these counters from the test thread while the
         * reading thread updates them.
         */
        volatile int delivered;
        volatile int emptyReads;

        RampSource(int total) {
            this.total = total;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            // Hands out whole requests until the ramp runs short. For example, with total 30000
            // and size 4096, seven reads fill the buffer, the eighth returns 1328, and every later
            // read returns 0. Values above 32767 wrap when cast to short.
            int count = Math.min(size, total - delivered);
            for (int i = 0; i < count; i++) {
                buffer[offset + i] = (short) (delivered + i);
            }
            delivered += count;
            // A read that returns 0 means the whole ramp has been handed out, so tests wait on
            // this before clicking stop.
            emptyReads += count == 0 ? 1 : 0;
            return count;
        }
    }

    /**
     * Swapped in by the Config annotation on one test only. A positive minimum buffer size lets
     * construction go ahead, while getState reports the recorder as uninitialized, so starting the
     * recording fails.
     */
    @Implements(AudioRecord.class)
    public static class UninitializedAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    /**
     * Built through create, start and resume. JUnit makes a new test instance per method, so each
     * test starts from a fresh activity.
     */
    private RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tv_record)).getText().toString();
    }

    /**
     * Compares backgrounds by their drawable resource id, which the shadow keeps.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Starts the recording, checks the stop icon, advances the clock by millis, and waits until
     * the source is drained so that no samples are still unread. It then stops the recording and
     * returns the path the activity is expected to write.
     */
    private File record(RampSource source, long millis) throws Exception {
        ShadowAudioRecord.setSource(source);
        click(R.id.btn_record);
        assertEquals(R.drawable.stop, background(R.id.btn_record));
        idle(millis);
        TestUtil.waitFor(() -> source.emptyReads > 0);
        click(R.id.btn_record);
        return new File(TestUtil.folder(), "record.wav");
    }

    @Test
    public void recordsMicrophoneIntoWavFileWithCountingLabel() throws Exception {
        RampSource source = new RampSource(30000);
        ShadowAudioRecord.setSource(source);
        click(R.id.btn_record);
        idle(1000);
        // One second of main-looper time moves the label to 00:01.
        assertEquals("00:01", label());
        idle(1000);
        assertEquals("00:02", label());
        TestUtil.waitFor(() -> source.emptyReads > 0);
        click(R.id.btn_record);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_stored_data).getVisibility());
        assertEquals(R.drawable.bt_home_record, background(R.id.btn_record));
        // Skips the 44-byte header. An exact match of length and value shows that no sample was
        // lost, doubled or reordered.
        short[] samples = TestUtil.samples(new File(TestUtil.folder(), "record.wav"));
        assertEquals(30000, samples.length);
        for (int i = 0; i < samples.length; i++) {
            assertEquals((short) i, samples[i]);
        }
    }

    @Test
    public void stopKeepsTheSamplesOfTheReadInProgress() throws Exception {
        // Each read sleeps 100 ms and asks for 1000 samples whatever size is requested, so the
        // stop click lands while a read is in progress.
        RampSource source = new RampSource(100000) {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                return super.readInShortArray(buffer, offset, 1000, blocking);
            }
        };
        ShadowAudioRecord.setSource(source);
        click(R.id.btn_record);
        TestUtil.waitFor(() -> source.delivered > 0);
        click(R.id.btn_record);
        // delivered is read after stop returns, so it includes the read that was sleeping at the
        // click. Equality means those samples reached the file too.
        assertEquals(source.delivered, TestUtil.samples(new File(TestUtil.folder(), "record.wav")).length);
    }

    private void assertRecordErrorShownAndRecordingEnded() {
        assertEquals(activity.getString(R.string.info_record_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bt_home_record, background(R.id.btn_record));
        assertEquals(activity.getString(R.string.info_start_record), label());
    }

    @Test
    public void fileThatCannotBeWrittenShowsErrorToast() {
        // Creates a directory named record.wav, with a child so that mkdirs must build it. The
        // activity then cannot open that path as a file.
        assertTrue(new File(TestUtil.folder(), "record.wav/taken").mkdirs());
        click(R.id.btn_record);
        assertRecordErrorShownAndRecordingEnded();
    }

    @Test
    public void wavWriterWritesHeaderAndTrueSizes() throws Exception {
        File file = new File(TestUtil.folder(), "header.wav");
        // Mono, 44100 Hz, 16-bit. prepare writes only the 44-byte header, then write with offset 1
        // and count 2 appends -2 and 3, which is 4 bytes.
        WavWriter writer = new WavWriter(file, 44100, 1, 16);
        writer.prepare();
        assertEquals(44, file.length());
        writer.write(new short[]{1, -2, 3, 4}, 1, 2);
        writer.close();
        ByteBuffer data = TestUtil.read(file);
        assertEquals(48, data.limit());
        assertEquals(0x46464952, data.getInt(0));
        // The RIFF size excludes its first 8 bytes: 48 - 8 = 40.
        assertEquals(40, data.getInt(4));
        assertEquals(1, data.getShort(20));
        assertEquals(1, data.getShort(22));
        assertEquals(44100, data.getInt(24));
        // Byte rate = 44100 * 1 channel * 2 bytes = 88200, and block align = 1 * 2 = 2.
        assertEquals(88200, data.getInt(28));
        assertEquals(2, data.getShort(32));
        assertEquals(16, data.getShort(34));
        assertEquals(4, data.getInt(40));
        assertEquals(-2, data.getShort(44));
        assertEquals(3, data.getShort(46));
    }

    @Test
    public void recordingStopsAfterSixtySeconds() throws Exception {
        // The source runs dry long before the time limit, so the stop below can only come from the
        // activity's own timer.
        ShadowAudioRecord.setSource(new RampSource(1000));
        click(R.id.btn_record);
        idle(59000);
        assertFalse(activity.getString(R.string.info_start_record).equals(label()));
        // By 62 s the recording has ended without a click, and the controls for the stored
        // recording are shown.
        idle(3000);
        assertEquals(activity.getString(R.string.info_start_record), label());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_stored_data).getVisibility());
    }

    @Test
    public void recordingUnderOneSecondKeepsControlsHidden() throws Exception {
        // Stopped after 500 ms: the test expects no stored-data controls.
        record(new RampSource(1000), 500);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_stored_data).getVisibility());
        assertEquals(activity.getString(R.string.info_start_record), label());
    }

    @Test
    @Config(shadows = UninitializedAudioRecord.class)
    public void recorderThatCannotStartShowsErrorToast() {
        click(R.id.btn_record);
        assertRecordErrorShownAndRecordingEnded();
    }

    @Test
    public void playsAndPausesTheRecording() throws Exception {
        File file = record(new RampSource(44100), 1000);
        // Gives the shadow player a 2000 ms duration and a preparation delay of 0. Idling 2100 ms
        // below passes the end, and completion restores the play icon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(R.id.btn_play);
        assertEquals(R.drawable.pause, background(R.id.btn_play));
        click(R.id.btn_play);
        assertEquals(R.drawable.play, background(R.id.btn_play));
        click(R.id.btn_play);
        assertEquals(R.drawable.pause, background(R.id.btn_play));
        idle(2100);
        assertEquals(R.drawable.play, background(R.id.btn_play));
    }

    @Test
    public void playThatCannotPrepareKeepsPlayButton() throws Exception {
        File file = record(new RampSource(1000), 1000);
        // Makes the player throw this IOException for the file's data source. Neither click may
        // switch to the pause icon.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("unreadable"));
        click(R.id.btn_play);
        click(R.id.btn_play);
        assertEquals(R.drawable.play, background(R.id.btn_play));
    }

    @Test
    public void nextOpensEffectsAndGalleryOpensGallery() throws Exception {
        File file = record(new RampSource(1000), 1000);
        click(R.id.btn_next);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), next.getComponent().getClassName());
        // The effects screen gets the recording's absolute path under this extra key.
        assertEquals(file.getAbsolutePath(), next.getStringExtra("KEY_PATH_AUDIO"));
        click(R.id.btn_gallery);
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toolbarArrowDeletesRecordingAndRestarts() throws Exception {
        File file = record(new RampSource(1000), 1000);
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.layout_header);
        // Clicks every ImageButton directly in the header. The test expects the recording deleted
        // and the activity restarted and finished.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertFalse(file.exists());
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private Dialog pressBack() {
        // Calls onKeyDown directly, then returns the last dialog Robolectric saw shown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstBackAsksForRatingAndDislikeCloses() {
        Dialog dialog = pressBack();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dislike).performClick();
        assertTrue(activity.isFinishing());

        // A second activity: getting back the same dialog means no new one was shown. The activity
        // finishes at once, so the rating question is asked only on the first back press.
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(dialog, pressBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndCloses() {
        pressBack().findViewById(R.id.rating).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is expected to carry the package name of the R class.
        assertEquals("market://details?id=com.tool.voicechanger", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsBannerOnResumeAndInterstitialOnceLoaded() {
        idle(1000);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner container is expected to be the decor view's last child, holding the stub
        // banner, a TextView with the text Ad.
        ViewGroup banner = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        idle(5000);
        // The stub logs under the Plugins tag only from adNgs, so one entry means the interstitial
        // was shown exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("Plugins").size());
    }
}
