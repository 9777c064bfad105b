package org.lormetro.softmty.util.qr;

/**
 * Enumerates barcode formats known to this package.
 *
 */
public enum BarcodeFormat {

    /** QR Code 2D barcode format. */
    QR_CODE
}
