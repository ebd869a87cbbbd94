/*
 * Writes 16-bit mono PCM WAV files from double or short sample arrays, and reads such files back
 * into a Signal. Double samples are scaled down only when their peak exceeds the short range, then
 * packed low byte first. Short samples are packed directly. Both paths end in the private
 * byte-array writer, which builds the 44-byte header and writes it followed by the data. For
 * reading, WaveFileReader checks the header and hands readWave the open stream positioned at the
 * sample data; readWave decodes the frames and closes it.
 */
package com.ixsavio.chronocomp.common.lib.audio;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioUtil {
    private final static int HEADER_SIZE = 44;
    /**
     * readWave rejects any file whose frame count is at or above this value.
     */
    private final static int WAVE_MAX_DATA_SIZE = 80 * 3 * 12_000;


    // Returns length when it lies in (0, valuesLength], otherwise valuesLength.
    private static int adjust(int valuesLength, int length) {
        // Example: adjust(10, 0) and adjust(10, 12) give 10, while adjust(10, 4) gives 4.
        return (length <= 0 || length > valuesLength) ? valuesLength : length;
    }

    public static byte[] toLittleEndianByteArray(double[] samples) {
        return toLittleEndianByteArray(samples, samples.length);
    }

    /**
     * The peak used for scaling is taken from the whole array, not only the first samplesCount
     * values.
     */
    public static byte[] toLittleEndianByteArray(double[] samples, int samplesCount) {
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        // An empty array leaves max at -inf and min at +inf, so amplitudeMax is infinite and fact
        // becomes 0; the count then clamps to 0 and an empty array is returned.
        for (double d : samples) {
            if (d > max) max = d;
            if (d < min) min = d;
        }
        double amplitudeMax = Math.max(Math.abs(max), Math.abs(min));

        int amplitudeMaxInt = 32767;

        double fact;
        if (amplitudeMax <= amplitudeMaxInt) {
            fact = 1;
        } else {
            // Example: a peak of 65534 gives fact 0.5, so a sample of -65534 becomes -32767, which
            // fits in a short.
            fact = ((double) amplitudeMaxInt) / amplitudeMax;
        }
        int adjust = adjust(samples.length, samplesCount);
        byte[] vals = new byte[adjust * 2];
        for (int i = 0; i < adjust; i++) {
            // Math.rint rounds halves to even, so 2.5 gives 2 and 3.5 gives 4.
            short v = (short) Math.rint(samples[i] * fact);
            // Stores the low byte first, so v = 0x1234 becomes 0x34, 0x12.
            vals[i * 2] = (byte) v;
            vals[i * 2 + 1] = (byte) (v >> 8);
        }
        return vals;
    }

    public static void saveToWavFile(File outputFile, long frequency, double[] samples) throws IOException {
        saveToWavFile(outputFile, frequency, samples, samples.length);
    }

    public static void saveToWavFile(File outputFile, long frequency, double[] samples, int samplesCount) throws IOException {
        // The count is passed on unclamped; the byte-array overload clamps it again against half
        // the byte length.
        saveToWavFile(outputFile, frequency, toLittleEndianByteArray(samples, samplesCount), samplesCount);
    }

    public static void saveToWavFile(File outputFile, long frequency, short[] samples) throws IOException {
        saveToWavFile(outputFile, frequency, samples, samples.length);
    }

    public static void saveToWavFile(File outputFile, long frequency, short[] samples, int samplesCount) throws IOException {
        int adjust = adjust(samples.length, samplesCount);
        byte[] vals = new byte[adjust * 2];
        int i = 0;
        for (int k = 0; k < adjust; k++) {
            short d = samples[k];
            vals[i++] = (byte) d;
            vals[i++] = (byte) (d >> 8);
        }
        saveToWavFile(outputFile, frequency, vals, adjust);
    }

    private static void saveToWavFile(File outputFile, long frequency, byte[] samples, int samplesCount) throws IOException {
        // Each sample takes two bytes, so the count is clamped against half the array length. A
        // count of zero writes nothing and creates no file.
        int adjust = adjust(samples.length / 2, samplesCount);
        if (adjust > 0) {
            int channel = 1;
            int nBitsPerSample = 16;
            int totalAudioLen = adjust * 2;
            // The RIFF size excludes the 8 bytes of "RIFF" plus the size field itself, so it is
            // the data length plus 36.
            long totalDataLen = totalAudioLen + HEADER_SIZE - 8;
            long nSamplesPerSec = frequency;
            // For 16-bit mono this is 2 bytes per frame. At 8000 Hz the byte rate is therefore
            // 16000.
            long nBlockAlign = nBitsPerSample * channel / 8;
            long nAvgBytesPerSec = nSamplesPerSec * nBlockAlign;
            // totalAudioLen is always even here, so rounding up to a 2-byte block leaves it
            // unchanged.
            long newtotalAudioLen = getSuperieurMultiple(nBlockAlign, totalAudioLen);
            byte[] header = new byte[]{
                    'R', 'I', 'F', 'F',
                    (byte) totalDataLen, (byte) (totalDataLen >> 8), (byte) (totalDataLen >> 16), (byte) (totalDataLen >> 24),
                    'W', 'A', 'V', 'E',
                    'f', 'm', 't', ' ',
                    16, 0, 0, 0,
                    1, 0, (byte) channel, 0,
                    (byte) nSamplesPerSec, (byte) (nSamplesPerSec >> 8), (byte) (nSamplesPerSec >> 16), (byte) (nSamplesPerSec >> 24),
                    (byte) nAvgBytesPerSec, (byte) (nAvgBytesPerSec >> 8), (byte) (nAvgBytesPerSec >> 16), (byte) (nAvgBytesPerSec >> 24),
                    (byte) nBlockAlign, 0, (byte) nBitsPerSample, 0,
                    'd', 'a', 't', 'a',
                    (byte) newtotalAudioLen, (byte) (newtotalAudioLen >> 8), (byte) (newtotalAudioLen >> 16), (byte) (newtotalAudioLen >> 24)
            };
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outputFile);
                fos.write(header);
                fos.write(samples);
            } finally {
                if (fos != null) {
                    // Close failures are swallowed so that an exception from a write is the one
                    // that propagates.
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                        // ignored;
                    }
                }
            }
        }

    }

    // Rounds totalAudioLen up to the next multiple of byteByblock.
    private static long getSuperieurMultiple(long byteByblock, long totalAudioLen) {
        // Example: block 2 and length 7 give 6, which is below 7, so the result becomes 8.
        long result = byteByblock * (totalAudioLen / byteByblock);
        if (result < totalAudioLen) {
            result += byteByblock;
        }
        return result;
    }

    public static Signal readWave(File waveFile) throws IOException, UnsupportedAudioFileException {
        WaveFileReader wfr = new WaveFileReader(waveFile);
        // The stream is already past the 44-byte header and now belongs to this method, which
        // closes it in the finally block.
        InputStream is = wfr.getInputStream();
        try {
            int frameLength = wfr.getFrameLength();
            if (frameLength >= WAVE_MAX_DATA_SIZE) {
                throw new IOException("Wave file too large");
            }
            double[] samples = new double[frameLength];
            for (int i = 0; i < frameLength; i++) {
                // Reads the low byte and then the high byte, and the short cast restores the sign:
                // bytes 0xFE, 0xFF give 0xFFFE, which is -2.
                samples[i] = (short) ((is.read() & 0x00ff) | ((is.read() << 8) & 0xff00));
            }
            return new BasicSignal(wfr.getSampleRate(), samples);
        } finally {
            is.close();
        }
    }

    /**
     * Accepts only a canonical 44-byte header, where the 16-byte fmt chunk is followed directly by
     * the data chunk. It also requires PCM format, mono and 16 bits per sample. The fixed values
     * of channels, signed and bigEndian match the only layout it accepts.
     */
    public static class WaveFileReader implements IAudioFormat {
        protected int channels = 1;
        protected boolean signed = true;
        protected boolean bigEndian = false;

        protected float sampleRate;
        private int sampleSizeInBits;
        private int frameSize;
        private int frameLength;
        private InputStream inputStream;

        public WaveFileReader(File wavFile) throws IOException, UnsupportedAudioFileException {
            FileInputStream is = new FileInputStream(wavFile);
            try {
                ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                // The header is read straight into the buffer's backing array, and getInt and
                // getShort then decode it little-endian.
                if (is.read(buffer.array(), 0, HEADER_SIZE) == HEADER_SIZE) {
                    ((Buffer) buffer).rewind();
                    // "RIFF" read as a little-endian int
                    if (buffer.getInt() == 0x46464952) {
                        ((Buffer) buffer).position(20);
                        int format = buffer.getShort();
                        if (format == 1) {
                            // This local shadows the field, so the field keeps its value of 1.
                            int channels = buffer.getShort();
                            if (channels == 1) {
                                sampleRate = buffer.getInt();
                                ((Buffer) buffer).position(buffer.position() + 6);
                                sampleSizeInBits = buffer.getShort();
                                frameSize = (sampleSizeInBits / 8);
                                if (sampleSizeInBits == 16) {
                                    // "data" read as a little-endian int
                                    if (buffer.getInt() == 0x61746164) {
                                        int dataSize = buffer.getInt();
                                        // With 2-byte frames, a data size of 1000 gives 500
                                        // frames.
                                        frameLength = (dataSize / frameSize);
                                        // The bytes left in the file must equal the declared data
                                        // size exactly; any trailing bytes or a truncated file
                                        // leads to the exception below.
                                        if (is.available() == dataSize) {
                                            inputStream = is;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw new UnsupportedAudioFileException();
            } finally {
                // The stream is closed on every failure path. On success it is kept open and
                // ownership passes to the caller through getInputStream.
                if (inputStream == null) {
                    is.close();
                }
            }
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        @Override
        public float getSampleRate() {
            return sampleRate;
        }

        @Override
        public float getFrameRate() {
            return sampleRate / channels;
        }

        public int getFrameLength() {
            return frameLength;
        }

        @Override
        public int getSampleSizeInBits() {
            return sampleSizeInBits;
        }

        @Override
        public int getFrameSize() {
            return frameSize;
        }

        @Override
        public int getChannels() {
            return channels;
        }

        @Override
        public boolean isSigned() {
            return signed;
        }

        @Override
        public boolean isBigEndian() {
            return bigEndian;
        }
    }

}
