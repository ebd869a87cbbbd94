package com.ixsavio.chronocomp.common.lib.audio;

import java.io.Serializable;

/**
 * Names the audio input mixer to capture from; null stands for the default input.
 */
public class MixerInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
