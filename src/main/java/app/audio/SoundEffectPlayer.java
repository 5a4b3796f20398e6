/*
 * Lazily created singleton around one SoundPool that caches loaded samples by resource id.
 * loadSound loads each id at most once, and playSound plays an id that was already loaded at the
 * shared volume. Playing an id that was never loaded does nothing.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundEffectPlayer {
    private static final String TAG = SoundEffectPlayer.class.getSimpleName();
    private static SoundEffectPlayer instance = null;
    /**
     * The pool and sample list are static, so the constructor creates them only when the pool is
     * still null.
     */
    private static SoundPool soundPool = null;
    private static ArrayList<SoundSample> sounds = null;
    private static float volume = 1.0f;

    private SoundEffectPlayer() {
        if (soundPool == null) {
            // Allows up to 100 streams at once on the music stream.
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            sounds = new ArrayList<>();
        }
    }

    public static SoundEffectPlayer getInstance() {
        if (instance == null) {
            instance = new SoundEffectPlayer();
        }
        return instance;
    }

    private SoundSample findSound(int resId) {
        if (!(soundPool == null || sounds == null)) {
            int size = sounds.size();
            if (size != 0) {
                for (int index = 0; index < size; index++) {
                    SoundSample sample = sounds.get(index);
                    // A sample whose resource id is -1 never matches.
                    if (sample.getResId() != -1 && resId == sample.getResId()) {
                        return sample;
                    }
                }
            }
        }
        return null;
    }

    public void loadSound(Context context, int resId) {
        if (soundPool != null && sounds != null && findSound(resId) == null) {
            // The sound id returned by load is stored with the resource id so playSound can look
            // it up.
            sounds.add(new SoundSample(resId, soundPool.load(context, resId, 1)));
        }
    }

    public void playSound(Context context, int resId) {
        if (soundPool != null) {
            SoundSample sample = findSound(resId);
            if (sample != null) {
                // Plays at priority 1 with no loop and normal rate.
                soundPool.play(sample.getSoundId(), volume, volume, 1, 0, 1.0f);
            }
        }
    }
}
