/*
 * Abstract base of beat-pulse filters that adds shared tuning constants to AbstractFilter: a
 * response time, cut frequencies, a reject frequency and an averaging width.
 */
package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.filter.AbstractFilter;

/**
 * All filters used to filter beats pulse.
 */
public abstract class AbstractBeatFilter extends AbstractFilter {
    
    public static final float RESPONSE_TIME = 1;

    protected static final float HP_FILTER_CUT_FREQUENCY = 1000;
    protected static final float LP_FILTER_CUT_FREQUENCY = 1;
    
    protected static final float REJECT_FILTER_FREQUENCY = 50;

    /**
     * The float literal forces float division, giving 0.02; plain 20 / 1000 would be integer
     * division and give 0.
     */
    protected static final float AVG_FILTER_WIDTH = 20f / 1000;
}
