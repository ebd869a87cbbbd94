package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.File;
import java.io.Serializable;

/**
 * Factory to get different processor module objects.
 */
public interface ProcessorFactory extends Serializable {


    /**
     * Because the interface extends Serializable, any state an implementation holds must be
     * serializable too if the factory is written out. Every builder reports failure as
     * EntException.
     */
    Signal getAudioFileSignal(final String wavFileName, MixerInfo mixerInfo) throws EntException;

    /**
     * fSample and channel let the caller fix the sample rate and channel; the implementation
     * decides what the boolean selects.
     */
    Signal getAudioFileSignal(final String wavFileName, final double fSample, boolean channel, MixerInfo mixerInfo) throws EntException;

    /**
     * The unit of duration is set by the implementation.
     */
    Signal getAudioFileSignalPreview(final String wavFileName, final int duration, MixerInfo mixerInfo) throws EntException;

    /**
     * Get beat producer object by giving the input signal.
     *
     * @param source          source signal
     * @param maxInputLimit   maximum sample observed.
     * @param normalizeSignal true to normalize input signal
     * @param maxGain         max gain in db
     * @return beat producer object
     * @throws EntException if object cannot be instanciated
     */
    BeatProducer getBeatProducer(SignalProducer source, double maxInputLimit, boolean normalizeSignal, double maxGain) throws EntException;

    /**
     * Get a beat produced from give information.
     *
     * @param wavFileName  wave file name.
     * @param maxGain      max gain in db
     * @param equalization true to add equalization
     * @param mixerInfo    mixer information
     * @param bph          beats per hour
     * @return beat producer object
     * @throws EntException if object cannot be instanciated
     */
    BeatProducer getBeatProducer(
        File wavFileName,
        double maxGain,
        boolean equalization,
        MixerInfo mixerInfo,
        double bph) throws EntException;
    /**
     * This simulator overload takes gain, input limit, equalization and mixer settings instead of
     * a watch position.
     */
    BeatProducer getBeatProducerSimulator(
            double maxGain,
            double maxInputLimit,
            boolean equalization,
            MixerInfo mixerInfo,
            double bph) throws EntException;
    /**
     * Get the beat pulse producer.
     *
     * @param bph      beats per hour
     * @param position watch position
     * @return beat producer object
     * @throws EntException if object cannot be instanciated
     */
    BeatProducer getBeatProducerSimulator(double bph, POSITION position) throws EntException;

    /**
     * Get the beat rate detector.
     *
     * @param audioFormat
     * @return beat rate detector
     * @throws EntException if object cannot be instanciated
     */
    BeatRateDetector getBeatRateDetector(int[] audioFormat) throws EntException;

    /**
     * Get the signal producer.
     *
     * @param audioFormat audio format
     * @param mixerInfo   mixer information
     * @return signal producer
     * @throws EntException if object cannot be instanciated
     */
    SignalProducer getSignalProducer(IAudioFormat audioFormat, MixerInfo mixerInfo) throws EntException;

    /**
     * Get the beat detector. The beat detector detects the position of the
     * beat in the signal.
     *
     * @param signalProducer an object that provides a flow of sampled signal delivered in a succession of sequential packages
     * @param maxInputLimit  maximum sample observed.
     * @param audioFormat    audio format
     * @return beat detector
     * @throws EntException if object cannot be instanciated
     */
    BeatAutoDetector getBeatAutoDetector(SignalProducer signalProducer, double maxInputLimit, int[] audioFormat) throws EntException;


}
