package com.ixsavio.chronocomp.common.processor;

/**
 * Receives the samples of a SignalProducer it is added to.
 */
public interface Consumer {
}
