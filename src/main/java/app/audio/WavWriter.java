/*
 * The calls must come in a fixed order: prepare, then any number of writes, then close. The header
 * is written with sizes for an empty data chunk, and samples are appended after byte 44. close
 * then seeks back and overwrites the two size fields with the bytes actually written. All three
 * methods lock the writer, so a write cannot interleave with close's patching.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 16-bit PCM samples into a WAV file: prepare writes the 44-byte header, write appends
 * little-endian samples and close fills in the true sizes.
 */
public class WavWriter {
    private File file;
    private int sampleRate;
    private int channels;
    private int bits;
    private RandomAccessFile output;
    private int dataSize;

    public WavWriter(File file, int sampleRate, int channels, int bits) {
        this.file = file;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public synchronized void prepare() throws IOException {
        output = new RandomAccessFile(file, "rw");
        // Truncating to zero keeps data from an earlier, longer file from surviving after the new
        // samples.
        output.setLength(0);
        dataSize = 0;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0x46464952).putInt(36).putInt(0x45564157);
        header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels);
        // The byte rate and block align follow from the format. At 44100 Hz, one channel and 16
        // bits, that is 44100 * 1 * 16 / 8 = 88200 bytes a second and 2 bytes per frame.
        header.putInt(sampleRate).putInt(sampleRate * channels * bits / 8);
        header.putShort((short) (channels * bits / 8)).putShort((short) bits);
        header.putInt(0x61746164).putInt(0);
        output.write(header.array());
    }

    public synchronized void write(short[] samples, int offset, int count) throws IOException {
        if (output == null) {
            throw new IOException("not prepared");
        }
        // Each sample takes two bytes whatever bits was set to. The short view takes the buffer's
        // little-endian order.
        ByteBuffer data = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(samples, offset, count);
        output.write(data.array());
        dataSize += count * 2;
    }

    public synchronized void close() throws IOException {
        if (output != null) {
            output.seek(4);
            // For 88200 samples, dataSize is 176400, so offset 4 gets 176436 and offset 40 gets
            // 176400.
            output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(36 + dataSize).array());
            output.seek(40);
            output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataSize).array());
            output.close();
            // Clearing output turns a second close into a no-op, and a later write fails with "not
            // prepared".
            output = null;
        }
    }
}
