/*
 * Checked exception carrying a short message and a separate details string. toString appends the
 * details only when they are non-empty and differ from the message.
 */
package com.ixsavio.chronocomp.common.lib.util;

public class GeneralException extends Exception {

    private final String details;

    public GeneralException(String msg) {
        this(msg, msg);
    }

    public GeneralException(String msg, String details) {
        super(msg);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Uses ex.toString() when the message is null or blank; the details then equal the message.
     */
    public GeneralException(Exception ex) {
        this(ex.getMessage() != null && ex.getMessage().trim().length() != 0 ? ex.getMessage() : "" + ex);
    }

    @Override
    public String toString() {
        return details == null || details.equals(getMessage()) || details.length() <= 0 ? super.toString()
                : super.toString() + "\nDetails: " + details;
    }
}
