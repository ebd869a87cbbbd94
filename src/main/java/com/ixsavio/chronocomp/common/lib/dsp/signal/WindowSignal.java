package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * A signal used as a window (kernel) over other signals.
 */
public interface WindowSignal extends Signal {
}
