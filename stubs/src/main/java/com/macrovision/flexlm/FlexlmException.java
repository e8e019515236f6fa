/*
 * STAND-IN for the exception class of a commercial licence-server client library, which can't be
 * had here. Written from its callers in this project; only the members they call.
 */
package com.macrovision.flexlm;

/**
 * A failure reported by the licence-server client, carrying the library's major error code.
 * The codes used by the callers: -3 uncounted, -4 all licences in use, -5 no such feature,
 * -9 wrong host, -10 expired, -15/-16/-17 licence server can't be reached.
 */
public class FlexlmException extends Exception {

    /** The licence server can't be reached. */
    public static final int CANNOT_CONNECT = -15;

    private int major;

    public FlexlmException(String message, int major) {
        super(message + " (" + major + ")");
        this.major = major;
    }

    public int getMajor() {
        return major;
    }
}
