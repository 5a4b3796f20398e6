package app.audio;

/**
 * One entry in the effect list. AudioPlayer.setEqualizer and setReverb read three-entry float
 * arrays and treat null as "effect off".
 */
public class EffectItem {
    private float[] eqValues;
    private boolean reverse;
    private boolean echo;
    private int pitch;
    private String id;
    private boolean flanger;
    private String name;
    private boolean playing;
    private float[] reverbValues;
    private float tempo;

    public EffectItem(String id, String name, int pitch, float tempo) {
        this.id = id;
        this.name = name;
        this.pitch = pitch;
        this.tempo = tempo;
    }

    public float getTempo() {
        return this.tempo;
    }

    public int getPitch() {
        return this.pitch;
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

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setEqValues(float[] values) {
        this.eqValues = values;
    }

    public boolean isReverse() {
        return this.reverse;
    }

    public float[] getEqValues() {
        return this.eqValues;
    }

    public void setFlanger(boolean flanger) {
        this.flanger = flanger;
    }

    public boolean isFlanger() {
        return this.flanger;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean isEcho() {
        return this.echo;
    }
}
