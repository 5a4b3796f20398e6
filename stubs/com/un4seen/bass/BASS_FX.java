// Part of the stand-in for the BASS audio engine (see BASS.java): reverse and tempo streams that
// wrap a source stream.
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_REVERSE_DIR = 0x11000;

    // A new reverse stream plays backwards until its direction attribute is set to 1
    public static int BASS_FX_ReverseCreate(int handle, float decodeBlock, int flags) {
        Channel source = BASS.channels.get(handle);
        if (source == null) {
            return 0;
        }
        Channel reverse = new Channel(source, flags);
        reverse.attributes.put(BASS_ATTRIB_REVERSE_DIR, -1f);
        return BASS.add(reverse);
    }

    public static int BASS_FX_TempoCreate(int handle, int flags) {
        Channel source = BASS.channels.get(handle);
        return source == null ? 0 : BASS.add(new Channel(source, flags));
    }

    public static int BASS_FX_TempoGetSource(int handle) {
        Channel tempo = BASS.channels.get(handle);
        return tempo == null ? 0 : BASS.handleOf(tempo.source);
    }
}
