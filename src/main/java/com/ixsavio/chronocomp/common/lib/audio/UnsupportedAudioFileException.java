/*
 * Checked exception thrown when WaveFileReader rejects a file's header; the message is optional.
 */
package com.ixsavio.chronocomp.common.lib.audio;

public class UnsupportedAudioFileException extends Exception {
    public UnsupportedAudioFileException() {
        super();
    }

    public UnsupportedAudioFileException(String message) {
        super(message);
    }
}
