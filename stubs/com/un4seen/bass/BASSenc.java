// Part of the stand-in for the BASS audio engine (see BASS.java): the encoder add-on, PCM only.
// What BASS_ChannelGetData decodes from the channel is written to a WAV file, complete once the
// channel is freed. Other encoders and the callback are left out.
package com.un4seen.bass;

import app.audio.WavWriter;

import java.io.File;
import java.io.IOException;

public class BASSenc {
    public static final int BASS_ENCODE_PCM = 0x40;

    public static int BASS_Encode_Start(int handle, String file, int flags, Object proc, Object user) {
        Channel channel = BASS.channels.get(handle);
        if (channel == null || (flags & BASS_ENCODE_PCM) == 0) {
            return 0;
        }
        WavWriter writer = new WavWriter(new File(file), channel.file().rate, channel.file().channels, 16);
        try {
            writer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        channel.encoder = writer;
        return handle;
    }
}
