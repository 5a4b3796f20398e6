/*
 * Plays one audio file through a BASS decode chain. prepare() or reload() opens the file as a
 * decode stream, wraps it in a reverse stream, then wraps that in a tempo stream, and keeps the
 * outermost handle in stream. The effect setters attach DX8 effects to that outer handle and keep
 * each effect handle, so a second call updates the same effect instead of adding another. play()
 * starts the channel and starts the handler's polling, which calls the listener once the end for
 * the current direction is reached. startEncoding() pulls decoded data through the chain into an
 * encoder, and release() detaches the effects and frees the chain. Methods that check stream do
 * nothing while it is 0, so calls made before a stream exists are ignored.
 */
package app.audio;

import android.os.Handler;
import android.os.Message;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSenc;

import java.nio.ByteBuffer;
import java.util.Locale;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    /**
     * Playback direction. The handler reads it to decide which end counts as finished, and
     * setReverse updates it even when there is no stream.
     */
    private boolean reverse;
    /**
     * Each effect handle is 0 while that effect is not attached. The handles are cleared whenever
     * the chain is rebuilt, because the old handles belonged to the freed stream.
     */
    private int eqHandle;
    private int echoHandle;
    private String filePath;
    private int flangerHandle;
    // Polls the playback position every 50 ms and reports when playback reaches its end
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both values are truncated to whole seconds. For example, a 12.7 s track caches
            // duration 12, so forward playback is reported finished once the position reads 12.
            AudioPlayer.this.positionSeconds = AudioPlayer.this.getPositionSeconds();
            AudioPlayer.this.durationSeconds = AudioPlayer.this.getDurationSeconds();
            int position = AudioPlayer.this.positionSeconds;
            int duration = AudioPlayer.this.durationSeconds;
            // In reverse, the position counts down, so reaching 0 or below ends playback.
            if (AudioPlayer.this.reverse) {
                if (position <= 0) {
                    // Any pending poll is dropped so no tick runs after the finish has been
                    // reported.
                    removeMessages(0);
                    if (AudioPlayer.this.listener != null) {
                        AudioPlayer.this.listener.onPlaybackFinished();
                    }
                    return;
                }
                sendEmptyMessageDelayed(0, 50);
            } else if (position >= duration) {
                removeMessages(0);
                if (AudioPlayer.this.listener != null) {
                    AudioPlayer.this.listener.onPlaybackFinished();
                }
            } else {
                sendEmptyMessageDelayed(0, 50);
            }
        }
    };
    /**
     * May be null. Every call site checks it first.
     */
    private PlaybackListener listener;
    /**
     * Outermost handle of the chain (the tempo stream once building succeeds), or 0 when there is
     * none.
     */
    private int stream;
    private int reverbHandle;

    /**
     * Converts the channel's byte position to seconds and truncates it. Returns -1 when there is
     * no stream.
     */
    private int getPositionSeconds() {
        if (this.stream != 0) {
            return (int) BASS.BASS_ChannelBytes2Seconds(this.stream, BASS.BASS_ChannelGetPosition(this.stream, 0));
        }
        return -1;
    }

    /**
     * Converts the channel's byte length to seconds and truncates it. Returns 0 when there is no
     * stream.
     */
    private int getDurationSeconds() {
        if (this.stream != 0) {
            return (int) BASS.BASS_ChannelBytes2Seconds(this.stream, BASS.BASS_ChannelGetLength(this.stream, 0));
        }
        return 0;
    }

    /**
     * Builds the file, reverse and tempo chain for filePath. When any step fails, it prints a
     * stack trace and stream is left at 0.
     */
    private void createStream() {
        // The old chain is freed first, and its effect handles dropped, so that calling prepare()
        // again does not keep the previous stream open or its effects.
        BASS.BASS_StreamFree(this.stream);
        this.echoHandle = this.reverbHandle = this.flangerHandle = this.eqHandle = 0;
        if (!StringUtils.isEmpty(this.filePath)) {
            this.stream = BASS.BASS_StreamCreateFile(this.filePath, 0, 0, BASS.BASS_STREAM_DECODE);
        }
        if (this.stream != 0) {
            // Each wrapper takes the previous handle as its source and replaces it in stream; a
            // failed wrapper frees the handle it was given.
            int fileStream = this.stream;
            // With FREESOURCE, freeing the reverse stream also frees the file stream under it.
            this.stream = BASS_FX.BASS_FX_ReverseCreate(this.stream, 2.0f, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
            if (this.stream != 0) {
                BASS.BASS_CHANNELINFO channelInfo = new BASS.BASS_CHANNELINFO();
                BASS.BASS_ChannelGetInfo(this.stream, channelInfo);
                int reverseStream = this.stream;
                // FREESOURCE here means freeing the tempo handle frees the reverse and file
                // streams as well. That is why release() frees only stream.
                this.stream = BASS_FX.BASS_FX_TempoCreate(this.stream, BASS_FX.BASS_FX_FREESOURCE);
                if (this.stream == 0) {
                    new Exception(TAG + " Couldnt create a resampled stream!").printStackTrace();
                    // The tempo stream failed, so stream is 0 and the reverse stream must be freed
                    // explicitly. Freeing it also takes the file stream with it.
                    BASS.BASS_StreamFree(reverseStream);
                }
            } else {
                new Exception(TAG + " Couldnt create a resampled stream!").printStackTrace();
                // The reverse stream was not created, so the file stream is still owned here and
                // is freed directly.
                BASS.BASS_StreamFree(fileStream);
            }
        } else {
            new Exception(TAG + " Couldnt create a resampled stream!").printStackTrace();
            BASS.BASS_StreamFree(this.stream);
        }
    }

    /**
     * Cached seconds, refreshed by the handler and by getDuration. getDuration returns the cached
     * value when no stream exists.
     */
    private int durationSeconds = 0;
    private boolean paused = false;
    private boolean playing = false;
    private int positionSeconds = 0;

    public AudioPlayer(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads the live length when a stream exists. Otherwise it returns the last cached value,
     * which is 0 if none was ever read.
     */
    public int getDuration() {
        if (this.stream != 0) {
            this.durationSeconds = getDurationSeconds();
        }
        return this.durationSeconds;
    }

    /**
     * The restart argument is false, so a paused channel resumes from its current position. The
     * first poll is queued whether or not a stream exists.
     */
    public void play() {
        this.playing = true;
        if (this.stream != 0) {
            BASS.BASS_ChannelPlay(this.stream, false);
        }
        this.handler.sendEmptyMessage(0);
    }

    public void setTempo(float tempo) {
        if (this.stream != 0) {
            // Applied to the outer tempo stream. The value is passed through unchanged.
            BASS.BASS_ChannelSetAttribute(this.stream, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
        }
    }

    public void setPitch(int pitch) {
        if (this.stream != 0) {
            // The int pitch is widened to float for the attribute call.
            BASS.BASS_ChannelSetAttribute(this.stream, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    // Encodes the whole stream to the given file by draining its decoded data
    public void startEncoding(String filePath) {
        if (!StringUtils.isEmpty(filePath) && this.stream != 0) {
            // The encoder is attached to stream, and it receives data only as the loop below
            // decodes it.
            if (BASSenc.BASS_Encode_Start(this.stream, filePath, 262208, null, 0) != 0) {
                try{
                    // A direct buffer of 20000 bytes, so each pull decodes at most that many
                    // bytes.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(20000);
                    do {
                        // Each call decodes the next block and feeds it to the encoder. A return
                        // of 0 or -1 stops the loop, so the whole remaining stream is consumed and
                        // the position ends at the stream's end.
                        int count = BASS.BASS_ChannelGetData(this.stream, buffer, buffer.capacity());
                        if((count == -1) || (count == 0)) break;
                    }
                    while(true);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Enabling attaches the echo once and then writes fixed parameters on every call. Disabling
     * detaches it and clears the handle, so a later enable attaches a fresh one.
     */
    public void setEcho(boolean bEnable) {
        if (this.stream != 0) {
            if (bEnable) {
                if (this.echoHandle == 0) {
                    this.echoHandle = BASS.BASS_ChannelSetFX(this.stream, 3, 0);
                }

                if (this.echoHandle != 0) {
                    BASS.BASS_DX8_ECHO echo = new BASS.BASS_DX8_ECHO();
                    // Both channels use the same delay, 1000, with feedback 50.
                    echo.fLeftDelay = 1000.0F;
                    echo.fRightDelay = 1000.0F;
                    echo.fFeedback = 50.0F;
                    BASS.BASS_FXSetParameters(this.echoHandle, echo);
                }
            } else if (this.echoHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.echoHandle);
                this.echoHandle = 0;
            }
        }
    }

    /**
     * A null array detaches the reverb. Otherwise values must have at least three elements: mix,
     * time and high-frequency ratio, read by index.
     */
    public void setReverb(float[] values) {
        if (this.stream != 0) {
            if (values != null) {
                if (this.reverbHandle == 0) {
                    this.reverbHandle = BASS.BASS_ChannelSetFX(this.stream, 8, 0);
                }

                if (this.reverbHandle != 0) {
                    BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
                    // The current parameters are read first, so any fields not assigned below keep
                    // their existing values.
                    BASS.BASS_FXGetParameters(this.reverbHandle, reverb);
                    reverb.fReverbMix = values[0];
                    reverb.fReverbTime = values[1];
                    reverb.fHighFreqRTRatio = values[2];
                    BASS.BASS_FXSetParameters(this.reverbHandle, reverb);
                }
            } else if (this.reverbHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.reverbHandle);
                this.reverbHandle = 0;
            }
        }
    }

    public boolean prepare() {
        if (!StringUtils.isEmpty(this.filePath)) {
            // The check lowercases with the default locale and tests only the ending, with no dot.
            // For example, "Song.MP3" passes and "Song.aac" is rejected.
            if (!this.filePath.toLowerCase(Locale.getDefault()).endsWith("mp3") && !this.filePath.toLowerCase(Locale.getDefault()).endsWith("wav") && !this.filePath.toLowerCase(Locale.getDefault()).endsWith("ogg") && !this.filePath.toLowerCase(Locale.getDefault()).endsWith("flac")) {
                new Exception("DBMidiPlayer:can not support file format").printStackTrace();
            } else {
                this.createStream();
                // Returns true once createStream has run, whether or not that call produced a
                // stream.
                return true;
            }
        }
        return false;
    }

    public void pause() {
        // Allowed only after play() has set playing. The playing flag itself is left set.
        if (this.playing) {
            this.paused = true;
            if (this.stream != 0) {
                BASS.BASS_ChannelPause(this.stream);
            }
        } else {
            new Exception(TAG + " pauseAudio:HanetMediaPlayer not init").printStackTrace();
        }
    }

    public void seekTo(int seconds) {
        // Allowed only after play(). It updates the cached position and seeks the channel.
        if (this.playing) {
            this.positionSeconds = seconds;
            this.setPositionSeconds(seconds);
        } else {
            new Exception(TAG + " seekTo:HanetMediaPlayer is not playing").printStackTrace();
        }
    }

    /**
     * Same attach-once, update-each-call and detach-on-disable pattern as setEcho, with fixed
     * flanger settings.
     */
    public void setFlanger(boolean bEnable) {
        if (this.stream != 0) {
            if (bEnable) {
                if (this.flangerHandle == 0) {
                    this.flangerHandle = BASS.BASS_ChannelSetFX(this.stream, 4, 0);
                }
                Logger.log(TAG, "===========>mFxFlangerEffect=" + this.flangerHandle);
                if (this.flangerHandle != 0) {
                    BASS.BASS_DX8_FLANGER flanger = new BASS.BASS_DX8_FLANGER();
                    BASS.BASS_FXGetParameters(this.flangerHandle, flanger);
                    flanger.fWetDryMix = 50.0F;
                    flanger.fDepth = 100.0F;
                    flanger.fFeedback = 80.0F;
                    flanger.fDelay = 10.0F;
                    flanger.lPhase = 3;
                    BASS.BASS_FXSetParameters(this.flangerHandle, flanger);
                }
            } else if (this.flangerHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.flangerHandle);
                this.flangerHandle = 0;
            }
        }
    }

    /**
     * A null array detaches the equalizer. Otherwise values[0], values[1] and values[2] set
     * centre, bandwidth and gain, so the array needs at least three elements.
     */
    public void setEqualizer(float[] values) {
        if (this.stream != 0) {
            if (values != null) {
                if (this.eqHandle == 0) {
                    this.eqHandle = BASS.BASS_ChannelSetFX(this.stream, 7, 0);
                }

                if (this.eqHandle != 0) {
                    BASS.BASS_DX8_PARAMEQ parameq = new BASS.BASS_DX8_PARAMEQ();
                    BASS.BASS_FXGetParameters(this.eqHandle, parameq);
                    parameq.fCenter = values[0];
                    parameq.fBandwidth = values[1];
                    parameq.fGain = values[2];
                    BASS.BASS_FXSetParameters(this.eqHandle, parameq);
                }
            } else if (this.eqHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.eqHandle);
                this.eqHandle = 0;
            }
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void release() {
        // Polling stops first so the handler does not read a stream that is about to be freed.
        this.handler.removeMessages(0);
        if (this.filePath != null) {
            if (this.reverbHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.reverbHandle);
            }

            if (this.flangerHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.flangerHandle);
            }

            if (this.echoHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.echoHandle);
            }

            if (this.eqHandle != 0) {
                BASS.BASS_ChannelRemoveFX(this.stream, this.eqHandle);
            }

            this.playing = false;
            this.paused = false;
            // Freeing the outer tempo handle frees the whole chain through FREESOURCE. Setting
            // stream to 0 afterwards turns the setters into no-ops until the chain is rebuilt.
            BASS.BASS_StreamFree(this.stream);
            this.stream = 0;
        }
    }

    /**
     * Converts seconds to a byte offset for this stream before setting the position.
     */
    public void setPositionSeconds(int seconds) {
        if (this.stream != 0) {
            BASS.BASS_ChannelSetPosition(this.stream, BASS.BASS_ChannelSeconds2Bytes(this.stream, seconds), 0);
        }
    }

    public void setReverse(boolean isReverse) {
        this.reverse = isReverse;
        if (this.stream != 0) {
            // Gets the reverse stream that sits beneath the tempo stream. Direction -1 plays
            // backwards and 1 plays forwards.
            int reverseStream = BASS_FX.BASS_FX_TempoGetSource(this.stream);
            BASS.BASS_ChannelGetAttribute(reverseStream, BASS_FX.BASS_ATTRIB_REVERSE_DIR, 0.0F);
            if (isReverse) {
                BASS.BASS_ChannelSetAttribute(reverseStream, BASS_FX.BASS_ATTRIB_REVERSE_DIR, -1.0F);
            } else {
                BASS.BASS_ChannelSetAttribute(reverseStream, BASS_FX.BASS_ATTRIB_REVERSE_DIR, 1.0F);
            }
        }
    }

    /**
     * Rebuilds the same three-stage chain as createStream, but here the tempo stream also gets the
     * decode flag. Returns true only when all three streams were created.
     */
    public boolean reload() {
        boolean ret = false;
        BASS.BASS_StreamFree(this.stream);
        this.echoHandle = this.reverbHandle = this.flangerHandle = this.eqHandle = 0;
        this.stream = BASS.BASS_StreamCreateFile(this.filePath, 0, 0, BASS.BASS_STREAM_DECODE);
        if (this.stream != 0) {
            int fileStream = this.stream;
            this.stream = BASS_FX.BASS_FX_ReverseCreate(this.stream, 2.0f, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
            if (this.stream != 0) {
                int reverseStream = this.stream;
                this.stream = BASS_FX.BASS_FX_TempoCreate(this.stream, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
                if (this.stream != 0) {
                    ret = true;
                } else {
                    new Exception(TAG + " Couldnt create a resampled stream!").printStackTrace();
                    BASS.BASS_StreamFree(reverseStream);
                }
            } else {
                new Exception(TAG + " Couldnt create a resampled stream!").printStackTrace();
                BASS.BASS_StreamFree(fileStream);
            }
        }
        return ret;
    }
}
