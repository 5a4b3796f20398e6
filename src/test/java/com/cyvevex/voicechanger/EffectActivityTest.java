/*
 * Drives EffectActivity under Robolectric against a WAV recording of an 88200-sample ramp. Each
 * test clicks buttons on row views built by the adapter and advances the main looper to follow
 * playback. The tests cover playback to the end, pausing and switching effects, closing on back,
 * reversed playback, and saving through Normal, Reverse and Fast. They also cover refusal of
 * unreadable or missing recordings.
 */
package com.cyvevex.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.tool.voicechanger.R;

import app.audio.AudioPlayer;
import app.audio.EffectItem;
import app.audio.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    /**
     * The playback tests expect this recording to still be playing at 1.5 seconds of looper time
     * and to have ended by 2.1.
     */
    private final short[] recording = TestUtil.ramp(88200);
    private File record;
    private ActivityController<EffectActivity> controller;
    private EffectActivity activity;
    private ArrayList<EffectItem> effects;

    @Before
    public void setUp() throws Exception {
        record = TestUtil.writeWav("record.wav", recording);
        // effects is the shared playlist itself, so the test reads the same objects whose flags
        // the activity changes.
        TestUtil.finishTasks();
        effects = PlaylistManager.getInstance().getPlaylist();
        controller = Robolectric.buildActivity(EffectActivity.class,
                new Intent().putExtra("KEY_PATH_AUDIO", record.getAbsolutePath())).setup();
        activity = controller.get();
    }

    private EffectItem effect(String name) {
        for (EffectItem effect : effects) {
            if (effect.getName().equals(name)) {
                return effect;
            }
        }
        throw new AssertionError(name);
    }

    private void click(String name, int button) {
        ListView list = (ListView) activity.findViewById(R.id.list_effects);
        // A fresh row view is built for the effect's position and its button clicked directly,
        // without laying out the ListView.
        list.getAdapter().getView(effects.indexOf(effect(name)), null, list).findViewById(button).performClick();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File save(String name) throws Exception {
        // Files that existed before the click are excluded, so only a new file named after the
        // effect plus an underscore counts; null means nothing was written.
        File[] before = TestUtil.folder().listFiles();
        click(name, R.id.btn_save);
        TestUtil.finishTasks();
        for (File file : TestUtil.folder().listFiles()) {
            if (file.getName().startsWith(name + "_") && !java.util.Arrays.asList(before).contains(file)) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void playsRecordingThroughEffectToItsEnd() {
        assertEquals(effects.size(), ((ListView) activity.findViewById(R.id.list_effects)).getAdapter().getCount());
        click("Normal", R.id.btn_play);
        assertTrue(effect("Normal").isPlaying());
        // Still playing at 1.5 seconds and stopped by 2.1, once the finish listener has run.
        idle(1500);
        assertTrue(effect("Normal").isPlaying());
        idle(600);
        assertFalse(effect("Normal").isPlaying());
    }

    @Test
    public void clickOnPlayingEffectPausesAndAnotherEffectTakesOver() {
        click("Normal", R.id.btn_play);
        // Starting another effect clears the first effect's flag; a second click on the playing
        // effect pauses it.
        click("Chipmunk", R.id.btn_play);
        assertFalse(effect("Normal").isPlaying());
        assertTrue(effect("Chipmunk").isPlaying());
        click("Chipmunk", R.id.btn_play);
        assertFalse(effect("Chipmunk").isPlaying());
    }

    @Test
    public void backClosesScreenAndStopsPlayback() {
        click("Echo", R.id.btn_play);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        // Destroying the activity releases the player and calls stopAll, after which Echo is not
        // playing.
        controller.pause().stop().destroy();
        assertFalse(effect("Echo").isPlaying());
    }

    @Test
    public void reversedEffectPlaysFromEndToStart() {
        click("Reverse", R.id.btn_play);
        // Reversed playback lasts about as long as forward playback: still playing at 0.9 seconds
        // and done by 2.2.
        idle(900);
        assertTrue(effect("Reverse").isPlaying());
        idle(1300);
        assertFalse(effect("Reverse").isPlaying());
    }

    @Test
    public void savesEffectResultAsWav() throws Exception {
        File plain = save("Normal");
        assertNotNull(plain);
        assertEquals(String.format(activity.getString(R.string.info_saved_format), plain.getName()),
                ShadowToast.getTextOfLatestToast());
        // Normal must write back exactly the source samples.
        assertArrayEquals(recording, TestUtil.samples(plain));

        short[] reversed = TestUtil.samples(save("Reverse"));
        assertEquals(recording.length, reversed.length);
        for (int i = 0; i < reversed.length; i++) {
            // Reverse keeps the sample count and mirrors the order, so output index i equals
            // source index length - 1 - i.
            assertEquals(recording[recording.length - 1 - i], reversed[i]);
        }
        // Fast must shorten the output below 70 percent of the source, that is, fewer than 88200 *
        // 0.7 = 61740 samples.
        assertTrue(TestUtil.samples(save("Fast")).length < recording.length * 0.7);
    }

    @Test
    public void missingOrNonWavRecordingWritesNothing() throws Exception {
        File text = new File(TestUtil.folder(), "notes.txt");
        Files.write(text.toPath(), "no audio".getBytes());
        // prepare refuses a plain text file, and reload refuses a file whose content starts with
        // RIFF but holds no audio.
        assertFalse(new AudioPlayer(text.getAbsolutePath()).prepare());
        File fake = new File(TestUtil.folder(), "fake.wav");
        Files.write(fake.toPath(), "RIFF but not audio".getBytes());
        assertFalse(new AudioPlayer(fake.getAbsolutePath()).reload());

        record.delete();
        // With the recording deleted, reload fails, saving writes no file, and the save error
        // toast is shown instead of the saved message.
        assertFalse(new AudioPlayer(record.getAbsolutePath()).reload());
        assertEquals(null, save("Echo"));
        assertEquals(activity.getString(R.string.info_save_error), ShadowToast.getTextOfLatestToast());
    }
}
