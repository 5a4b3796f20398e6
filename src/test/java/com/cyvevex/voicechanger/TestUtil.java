/*
 * Helpers shared by the screen tests. waitFor polls a condition while running main-looper work,
 * and finishTasks drains AsyncTask's serial executor. The rest build, locate and parse 16-bit mono
 * WAV files in the voice_changer folder.
 */
package com.cyvevex.voicechanger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import app.audio.WavWriter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Waiting for work off the main thread, and WAV files in the app's storage folder. */
class TestUtil {
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about 5 s, idling the main looper each time so that
        // callbacks posted by background work can run. If the condition still fails, the
        // assertTrue below fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the background tasks started so far, then runs what they posted. */
    static void finishTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so get() returns only
        // after every earlier task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");
        folder.mkdirs();
        return folder;
    }

    static File writeWav(String name, short[] samples) throws Exception {
        File file = new File(folder(), name);
        WavWriter writer = new WavWriter(file, 44100, 1, 16);
        writer.prepare();
        writer.write(samples, 0, samples.length);
        writer.close();
        return file;
    }

    static short[] ramp(int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            // The modulo keeps each value within short range, so no value wraps.
            samples[i] = (short) (i % 30000);
        }
        return samples;
    }

    static ByteBuffer read(File file) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    static short[] samples(File file) throws Exception {
        ByteBuffer data = read(file);
        // Assumes the samples start right after a 44-byte header. A trailing odd byte is dropped
        // by the division by 2.
        data.position(44);
        short[] samples = new short[data.remaining() / 2];
        data.asShortBuffer().get(samples);
        return samples;
    }
}
