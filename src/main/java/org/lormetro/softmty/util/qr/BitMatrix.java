package org.lormetro.softmty.util.qr;

/**
 * A two-dimensional matrix of bits: true is a black module, false a white one. get(x, y) is
 * column x, row y.
 *
 */
public final class BitMatrix {

    private final int width;
    private final int height;
    private final boolean[] bits;

    public BitMatrix(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    /**
     * @param x The horizontal component (i.e. which column)
     * @param y The vertical component (i.e. which row)
     * @return value of given bit in matrix
     */
    public boolean get(int x, int y) {
        return bits[y * width + x];
    }

    /**
     * Sets the given bit to true.
     */
    public void set(int x, int y) {
        bits[y * width + x] = true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
