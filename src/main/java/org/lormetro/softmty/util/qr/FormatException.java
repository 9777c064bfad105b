/*
 * Provides one shared, preallocated format-error exception; the private constructor means callers
 * can only obtain it through getFormatInstance.
 */
package org.lormetro.softmty.util.qr;

/**
 * Shared exception instance signalling a format error.
 *
 */
public final class FormatException extends ReaderException {

    private static final long serialVersionUID = -1033264074926380423L;

    private static final FormatException instance = new FormatException();

    private FormatException() {
    }

    public static FormatException getFormatInstance() {
        return instance;
    }
}
