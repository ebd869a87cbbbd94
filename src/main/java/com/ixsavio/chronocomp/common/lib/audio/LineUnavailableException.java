/*
 * Checked exception for an unavailable audio line, with an optional message.
 */
package com.ixsavio.chronocomp.common.lib.audio;

public class LineUnavailableException extends Exception {
    public LineUnavailableException() {
        super();
    }

    public LineUnavailableException(String message) {
        super(message);
    }
}
