package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

/**
 * <p/>
 * This interface provides methods to produce a signal.
 * This signal can be a produced by an audio stream captured, like microphone for example.
 * An other source can be an audio file.
 */
public interface SignalProducer extends Serializable {
    /**
     * The wait time in milliseconds to join the signal thread producer.
     */
    public static final long JOIN_DELAY_MILLISECONDS = 3000L;

    /**
     * Start the signal production.
     */
    void start();

    /**
     * Indicates whether the signal production is stopped.
     *
     * @return true if the signal production is stopped.
     */
    boolean isHalt();

    /**
     * Indicats whther the signal production is overflowed.
     *
     * @return true if overflow error.
     */
    boolean isOverflow();

    /**
     * Set the signal source audio format.
     *
     * @param audioFormat signal source audio format.
     */
    void setAudioFormat(IAudioFormat audioFormat);

    /**
     * Stop the signal production.
     */
    void halt();

    /**
     * Add a consumer in order to get the signal.
     *
     * @param consumer consumer of the signal
     */
    void addConsumer(Consumer consumer);

    /**
     * Remove a consumer in order to stop it to get the signal.
     *
     * @param consumer consumer of the signal
     */
    void removeConsumer(Consumer consumer);

    /**
     * Get the sample rate with which the produced signal is converted in digital.
     *
     * @return sample rate with which the produced signal is converted in digital.
     */
    double getSampleRate();

    /**
     * Get the maximum input limit.
     *
     * @return maximum input limit.
     */
    int getMaxInputLimit();

    /**
     * Get the next sample, this method should be used only inside the class who implement
     * the interface.
     *
     * @return sample.
     * @throws EOFException if all data cannot be read because the end of the stream has been reached
     * @throws IOException  if one input/output error occurs
     */
    int nextSample() throws EOFException, IOException;

    /**
     * Get the next samples, this method should be used only inside the class who implement
     * the interface.
     *
     * @throws EOFException if all data cannot be read because the end of the stream has been reached
     * @throws IOException  if one input/output error occurs
     */
    void nextSamples(int[] buffer) throws EOFException, IOException;

    /**
     * Get the number of bytes that the processor can read without blocking.
     * This method should be used only inside the class who implement the interface.
     *
     * @return number of bytes that the processor can read without blocking
     * @throws IOException if one input/output error occurs
     */
    int available() throws IOException;

    /**
     * Get signal.
     *
     * @param amplification max amplitude
     * @param gain          gain
     * @param time          time
     * @return signal
     * @throws IOException if one input/output error occurs
     */
    Signal getSimulatedSignal(double amplification, double gain, double time) throws IOException;
}
