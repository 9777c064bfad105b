package org.lormetro.softmty.util.qr;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square black-on-white barcode. The encoding itself is done by ZXing core.
 *
 */
public final class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    /**
     * @param data The text to encode.
     * @param bundle Unused: text content needs no extra data.
     * @param type The content type; only text ("TEXT_TYPE") is encoded.
     * @param format The name of a {@link BarcodeFormat}, e.g. "QR_CODE".
     * @param dimension The width and height of the image, in pixels.
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    /**
     * @return The barcode image, dimension x dimension pixels (larger if the code needs more).
     * @throws WriterException When the contents can't be encoded.
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("No contents to encode");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new WriterException("Can only encode QR_CODE, but got " + format);
        }

        Map<com.google.zxing.EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, encoding);
        }

        com.google.zxing.common.BitMatrix result;
        try {
            result = new QRCodeWriter().encode(contents, com.google.zxing.BarcodeFormat.QR_CODE,
                    dimension, dimension, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e);
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @return "UTF-8" when the text has characters outside ISO-8859-1 (the QR default), else null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
