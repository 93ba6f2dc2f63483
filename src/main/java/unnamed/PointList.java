/*
 * Stores a vertex sequence in parallel x and y arrays; only the first size entries are valid, so
 * clear keeps the capacity.
 */
package unnamed;

/**
 * Growable list of vertex coordinates stored in two parallel
 * int arrays.
 */
public final class PointList {

    public int[] xs;
    public int[] ys;
    public int size;

    public PointList(int capacity) {
        this.xs = new int[capacity];
        this.ys = new int[capacity];
        this.size = 0;
    }

    public final void clear() {
        this.size = 0;
    }

    /**
     * Copies the first points entries into new arrays of length gap; gap below points makes
     * arraycopy throw.
     */
    public PointList(int[] srcX, int[] srcY, int points, int gap) {
        this.size = points;
        this.xs = new int[gap];
        this.ys = new int[gap];
        System.arraycopy(srcX, 0, this.xs, 0, this.size);
        System.arraycopy(srcY, 0, this.ys, 0, this.size);
    }

    public final void add(int x, int y) {
        this.ensureCapacity(1);
        this.xs[this.size] = x;
        this.ys[this.size] = y;
        ++this.size;
    }

    /**
     * Appends the first vertex once, only when there are at least two points and the last does not
     * already equal the first, so repeated calls add nothing more.
     */
    public final void close() {
        if (!this.isClosed() && this.size > 1) {
            this.add(this.xs[0], this.ys[0]);
        }
    }

    public final boolean isClosed() {
        return this.size > 1 &&
                this.xs[this.size - 1] == this.xs[0] &&
                this.ys[this.size - 1] == this.ys[0];
    }

    /** Grows the arrays by at least 16 entries if {@code count} more entries would not fit. */
    private void ensureCapacity(int count) {
        // Growth is from size, not from the array length: size 20 at capacity 20 with count 1
        // gives new arrays of 20+16 = 36.
        if (this.size + count > this.xs.length) {
            final int grown = MathUtil.max(count, 16);
            final int[] newXs = new int[this.size + grown];
            System.arraycopy(this.xs, 0, newXs, 0, this.size);
            this.xs = newXs;
            final int[] newYs = new int[this.size + grown];
            System.arraycopy(this.ys, 0, newYs, 0, this.size);
            this.ys = newYs;
        }
    }

}
