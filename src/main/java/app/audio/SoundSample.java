package app.audio;

/**
 * One sound loaded into SoundEffectPlayer's pool: its resource id and the pool's sound id.
 */
public class SoundSample {
    private int resId;
    private int soundId;

    public SoundSample(int resId, int soundId) {
        this.resId = resId;
        this.soundId = soundId;
    }

    public int getResId() {
        return this.resId;
    }

    public int getSoundId() {
        return this.soundId;
    }
}
