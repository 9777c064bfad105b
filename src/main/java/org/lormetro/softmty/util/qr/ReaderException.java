package org.lormetro.softmty.util.qr;

/**
 * The general exception class thrown when something goes wrong during decoding of a barcode.
 *
 */
public abstract class ReaderException extends Exception {

    private static final long serialVersionUID = 3896449235832441626L;

    ReaderException() {}
    
    @Override
    public final Throwable fillInStackTrace() {
      return null;
    }
}
