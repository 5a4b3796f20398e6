// Stand-in for the BASS audio engine, a native library that no registry serves. Plain Java with
// only what AudioPlayer, GalleryActivity and EffectActivity call: it opens 16-bit PCM WAV files,
// keeps stream handles, plays by the clock (SystemClock.uptimeMillis) and decodes on request.
// It leaves out real sound output, other file formats and the DX8 effects' sound: their handles
// and parameters are kept, not applied. Plugins are built in, so BASS_PluginLoad loads nothing.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BASS {
    public static final int BASS_STREAM_DECODE = 0x200000;

    static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Object> effects = new HashMap<>();
    private static int lastHandle;

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
    }

    public static class BASS_DX8_ECHO {
        public float fFeedback;
        public float fLeftDelay;
        public float fRightDelay;
    }

    public static class BASS_DX8_FLANGER {
        public float fWetDryMix;
        public float fDepth;
        public float fFeedback;
        public float fDelay;
        public int lPhase;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
        public float fReverbTime;
        public float fHighFreqRTRatio;
    }

    static int add(Channel channel) {
        channels.put(++lastHandle, channel);
        return lastHandle;
    }

    static int handleOf(Channel channel) {
        for (Map.Entry<Integer, Channel> entry : channels.entrySet()) {
            if (channel != null && entry.getValue() == channel) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Ignores its arguments and always returns true, whereas BASS opens the given output device
     * and can fail.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static boolean BASS_Free() {
        for (int handle : channels.keySet().toArray(new Integer[0])) {
            BASS_StreamFree(handle);
        }
        effects.clear();
        return true;
    }

    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    public static boolean BASS_PluginFree(int handle) {
        return true;
    }

    // Reads a 16-bit PCM WAV file; 0 for a missing file or any other format
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        // offset and length are ignored, and the whole file is always read, whereas BASS can open
        // a section of the file starting at offset.
        try {
            ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(file).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            if (data.getInt(0) != 0x46464952 || data.getInt(8) != 0x45564157) {
                return 0;
            }
            Channel channel = new Channel(null, flags);
            int chunk = 12;
            while (chunk + 8 <= data.limit()) {
                int id = data.getInt(chunk);
                int size = data.getInt(chunk + 4);
                if (id == 0x20746d66) {
                    if (data.getShort(chunk + 8) != 1 || data.getShort(chunk + 22) != 16) {
                        return 0;
                    }
                    channel.channels = data.getShort(chunk + 10);
                    channel.rate = data.getInt(chunk + 12);
                } else if (id == 0x61746164 && channel.rate > 0) {
                    data.position(chunk + 8);
                    channel.samples = new short[Math.min(size, data.remaining()) / 2];
                    data.asShortBuffer().get(channel.samples);
                    return add(channel);
                }
                chunk += 8 + size + (size & 1);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Frees the stream, closing its encoder, and its sources where it was made with the free-source flag
    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return false;
        }
        if (channel.encoder != null) {
            try {
                channel.encoder.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ((channel.flags & BASS_FX.BASS_FX_FREESOURCE) != 0) {
            BASS_StreamFree(handleOf(channel.source));
        }
        return true;
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return false;
        }
        info.freq = channel.file().rate;
        info.chans = channel.file().channels;
        return true;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channels.get(handle);
        if (channel == null || (channel.flags & BASS_STREAM_DECODE) != 0) {
            return false;
        }
        if (restart) {
            channel.file().played = 0;
        }
        channel.play();
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = channels.get(handle);
        if (channel != null) {
            channel.pause();
        }
        return channel != null;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channels.get(handle);
        // mode is ignored and the result is always in bytes, whereas BASS also accepts other
        // position modes.
        return channel == null ? -1 : (long) channel.frames() * channel.blockAlign();
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        return channel == null ? -1 : channel.position();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channels.get(handle);
        if (channel != null) {
            channel.setPosition(pos);
        }
        return channel != null;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel channel = channels.get(handle);
        return channel == null ? -1 : (double) pos / channel.blockAlign() / channel.file().rate;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel channel = channels.get(handle);
        return channel == null ? -1 : (long) (pos * channel.file().rate) * channel.blockAlign();
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = channels.get(handle);
        if (channel != null) {
            channel.attributes.put(attrib, value);
        }
        return channel != null;
    }

    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, Float value) {
        Channel channel = channels.get(handle);
        // value is never written, so callers get no attribute value back, unlike BASS, which fills
        // it in.
        return channel != null && channel.attributes.containsKey(attrib);
    }

    // Decodes up to length bytes into the buffer and hands them to the channel's encoder; -1 at the end
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return -1;
        }
        int blockAlign = channel.blockAlign();
        short[] out = new short[length / blockAlign * blockAlign / 2];
        int frames = channel.decode(out, out.length * 2 / blockAlign);
        if (frames == 0) {
            return -1;
        }
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(out, 0, frames * blockAlign / 2);
        if (channel.encoder != null) {
            try {
                channel.encoder.write(out, 0, frames * blockAlign / 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return frames * blockAlign;
    }

    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (!channels.containsKey(handle)) {
            return 0;
        }
        effects.put(++lastHandle, null);
        return lastHandle;
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        boolean attached = effects.containsKey(fx);
        effects.remove(fx);
        return attached;
    }

    public static boolean BASS_FXSetParameters(int handle, Object params) {
        if (!effects.containsKey(handle)) {
            return false;
        }
        effects.put(handle, params);
        return true;
    }

    // Copies the parameters last set on the effect into params
    public static boolean BASS_FXGetParameters(int handle, Object params) {
        Object current = effects.get(handle);
        if (current != null && current.getClass() == params.getClass()) {
            try {
                for (Field field : params.getClass().getFields()) {
                    field.set(params, field.get(current));
                }
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return effects.containsKey(handle);
    }
}
