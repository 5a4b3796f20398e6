package app.audio;

/**
 * One entry in the effect list. AudioPlayer.setEqualizer and setReverb read three-entry float
 * arrays and treat null as "effect off".
 */
public class EffectItem {
    private float[] eqValues;
    private boolean favorite;
    private boolean enabled;
    private int index;
    private String label;
    private boolean selected;
    private String name;
    private boolean playing;
    private float[] reverbValues;
    private float volume;

    public EffectItem(String label, String name, int index, float volume) {
        this.label = label;
        this.name = name;
        this.index = index;
        this.volume = volume;
    }

    public float getVolume() {
        return this.volume;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Drives the play or pause icon in EffectAdapter.
     */
    public void setPlaying(boolean bPlaying) {
        this.playing = bPlaying;
    }

    /**
     * The array is kept as given, so later changes by the caller show through here.
     */
    public void setReverbValues(float[] values) {
        this.reverbValues = values;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public float[] getReverbValues() {
        return this.reverbValues;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setEqValues(float[] values) {
        this.eqValues = values;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public float[] getEqValues() {
        return this.eqValues;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
