/*
 * Describes an audio format through its sample rate, sample size, channel count, sign and byte
 * order, and derives frame size and frame rate from these. The nested AudioFormat is a fixed-value
 * implementation: the constructor sets the five fields once, and each getter returns them or
 * computes from them.
 */
package com.ixsavio.chronocomp.common.processor;

public interface IAudioFormat {
    float getSampleRate();

    int getSampleSizeInBits();

    int getChannels();

    boolean isSigned();

    boolean isBigEndian();

    int getFrameSize();

    float getFrameRate();

    static class AudioFormat implements IAudioFormat {

        /**
         * Package-private, unlike the other fields, so code in this package can read it directly;
         * it is still final.
         */
        final float sampleRate;
        private final int sampleSizeInBits;
        private final int channels;
        private final boolean signed;
        private final boolean bigEndian;


        public AudioFormat(final float sampleRate, final int sampleSizeInBits, final int channels, final boolean signed, final boolean bigEndian) {
            super();
            this.sampleRate = sampleRate;
            this.sampleSizeInBits = sampleSizeInBits;
            this.channels = channels;
            this.signed = signed;
            this.bigEndian = bigEndian;
        }


        @Override
        public float getSampleRate() {
            return sampleRate;
        }


        @Override
        public int getSampleSizeInBits() {
            return sampleSizeInBits;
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


        @Override
        public int getFrameSize() {
            // Rounds the sample size up to whole bytes, then multiplies by the channel count: 16
            // bits with 2 channels gives (16+7)/8*2 = 4, and 12 bits mono gives 19/8 = 2.
            return (sampleSizeInBits + 7) / 8 * channels;
        }


        @Override
        public float getFrameRate() {
            // For PCM one frame holds one sample per channel, so the frame rate equals the sample
            // rate: 44100 with 2 channels gives 44100.
            return sampleRate;
        }


        @Override
        public String toString() {
            // Builds the text through the getters, so frame size and frame rate appear as computed
            // values rather than stored ones.
            return "AudioFormat [SampleRate:" + getSampleRate() + //
                " SampleSizeInBits:" + getSampleSizeInBits() + //
                " Channels:" + getChannels() + //
                " FrameSize:" + getFrameSize() + //
                " FrameRate:" + getFrameRate() + //
                " Signed:" + isSigned() + //
                " BigEndian:" + isBigEndian() + "]";
        }

    }

}
