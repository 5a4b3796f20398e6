/*
 * Runs the launch path under Robolectric. It checks that the splash shows its version and colours,
 * consumes back without closing, and after three seconds opens the record screen and finishes. By
 * then the shared playlist holds nine parsed effects with Normal first. A second test checks that
 * EffectParser maps each field and returns null for text it cannot use.
 */
package com.cyvevex.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tool.voicechanger.R;

import app.audio.EffectItem;
import app.audio.EffectParser;
import app.audio.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** The app's start from its launcher: README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensRecordScreenWithParsedEffects() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YPYApplication);
        // Clearing the playlist first means the later size check proves the splash loaded it.
        PlaylistManager.getInstance().setPlaylist(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(Color.BLACK, splash.blackColor);
        assertEquals(Color.WHITE, splash.whiteColor);
        // Back is consumed and must not finish the splash before its delay.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // Three seconds of main-looper time fire the splash delay, and TestUtil.finishTasks runs
        // before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestUtil.finishTasks();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ArrayList<EffectItem> effects = PlaylistManager.getInstance().getPlaylist();
        assertEquals(9, effects.size());
        assertEquals("Normal", effects.get(0).getName());
        System.out.println("Started: " + next.getComponent().getShortClassName());
    }

    @Test
    public void effectParserMapsSettingsAndRejectsUnreadableText() {
        // echo and eq are absent here: optBoolean gives false and optJSONArray gives null, so the
        // effect has no eq values.
        EffectItem effect = EffectParser.parse("[{\"id\":\"a\",\"name\":\"A\",\"pitch\":-3,\"tempo\":12.5,"
                + "\"reverse\":true,\"flanger\":true,\"reverb\":[-2,900,0.3]}]").get(0);
        assertEquals(-3, effect.getPitch());
        assertEquals(12.5f, effect.getTempo(), 0);
        assertTrue(effect.isReverse());
        assertFalse(effect.isEcho());
        assertTrue(effect.isFlanger());
        assertEquals(900f, effect.getReverbValues()[1], 0);
        assertNull(effect.getEqValues());
        assertNull(EffectParser.parse("not a list"));
        // id is read with getString, so a single entry without it makes the whole parse return
        // null.
        assertNull(EffectParser.parse("[{\"name\":\"no id\"}]"));
        assertNull(EffectParser.parse(null));
    }
}
