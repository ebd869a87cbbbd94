/*
 * Declares a beat source with a start/halt lifecycle, read value by value through readDouble and
 * available, and backed by a Chronogram.
 */
package com.ixsavio.chronocomp.common.processor;

import java.io.IOException;

public interface BeatProducer {

    static final double HP_FILTER_CUT_FREQUENCY = 1000;

    void start();

    boolean isHalt();

    boolean isOverflow();

    void halt();

    Chronogram getChronogram();

    double readDouble() throws IOException;

    int available() throws IOException;
}
