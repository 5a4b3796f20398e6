// Part of the stand-in for the BASS audio engine (see BASS.java): one stream handle. A file stream
// holds the samples and the play cursor; reverse and tempo streams wrap a source and add their
// attributes to it.
package com.un4seen.bass;

import android.os.SystemClock;

import app.audio.WavWriter;

import java.util.HashMap;
import java.util.Map;

class Channel {
    final Channel source;
    final int flags;
    final Map<Integer, Float> attributes = new HashMap<>();
    short[] samples;
    int rate;
    int channels;
    WavWriter encoder;
    // Frames already played or decoded, counted in playing order
    double played;
    private long playStart = -1;
    private double playedAtStart;
    private double playSpeed;

    Channel(Channel source, int flags) {
        this.source = source;
        this.flags = flags;
    }

    Channel file() {
        return source == null ? this : source.file();
    }

    int frames() {
        Channel file = file();
        return file.samples.length / file.channels;
    }

    int blockAlign() {
        return file().channels * 2;
    }

    // Tempo in percent and pitch in semitones, both taken as one change of playback rate
    double speed() {
        double tempo = attributes.getOrDefault(BASS_FX.BASS_ATTRIB_TEMPO, 0f);
        double pitch = attributes.getOrDefault(BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0f);
        double speed = (1 + tempo / 100) * Math.pow(2, pitch / 12);
        return source == null ? speed : speed * source.speed();
    }

    boolean reversed() {
        Float direction = attributes.get(BASS_FX.BASS_ATTRIB_REVERSE_DIR);
        return direction != null ? direction < 0 : source != null && source.reversed();
    }

    long position() {
        Channel file = file();
        if (file.playStart >= 0) {
            file.played = Math.min(frames(), file.playedAtStart
                    + (SystemClock.uptimeMillis() - file.playStart) * file.rate / 1000.0 * file.playSpeed);
            if (file.played >= frames()) {
                file.playStart = -1;
            }
        }
        long frame = (long) file.played;
        return (reversed() ? frames() - frame : frame) * blockAlign();
    }

    void setPosition(long bytes) {
        long frame = Math.max(0, Math.min(frames(), bytes / blockAlign()));
        boolean playing = file().playStart >= 0;
        pause();
        file().played = reversed() ? frames() - frame : frame;
        if (playing) {
            play();
        }
    }

    void play() {
        Channel file = file();
        file.playedAtStart = file.played;
        file.playSpeed = speed();
        file.playStart = SystemClock.uptimeMillis();
    }

    void pause() {
        position();
        file().playStart = -1;
    }

    // Decodes up to maxFrames frames from the cursor on, in the playing direction and at the speed
    int decode(short[] out, int maxFrames) {
        Channel file = file();
        int frames = frames();
        int channels = file.channels;
        double speed = speed();
        boolean reversed = reversed();
        int count = 0;
        while (count < maxFrames && file.played < frames) {
            int frame = (int) file.played;
            System.arraycopy(file.samples, (reversed ? frames - 1 - frame : frame) * channels, out, count * channels, channels);
            count++;
            file.played += speed;
        }
        return count;
    }
}
