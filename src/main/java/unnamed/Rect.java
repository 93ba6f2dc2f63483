/*
 * Integer rectangle whose empty state is marked by left == Integer.MIN_VALUE. union and include
 * grow it, while intersect and intersects compare overlap with inclusive edges.
 */
package unnamed;

public final class Rect {

    public int top;
    public int right;
    public int bottom;
    public int left;

    /**
     * Starts empty; isEmpty tests only left.
     */
    public Rect() {
        this.bottom = Integer.MIN_VALUE;
        this.right = Integer.MIN_VALUE;
        this.top = Integer.MIN_VALUE;
        this.left = Integer.MIN_VALUE;
    }

    public Rect(Rect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
    }

    /**
     * Normalized constructor -- auto-swaps if needed.
     */
    public Rect(int left, int top, int right, int bottom) {
        if (left < right) {
            this.left = left;
            this.right = right;
        } else {
            this.left = right;
            this.right = left;
        }
        if (top < bottom) {
            this.top = top;
            this.bottom = bottom;
        } else {
            this.top = bottom;
            this.bottom = top;
        }
    }

    /**
     * Grows by amount on each side horizontally and by magnitude vertically:
     * (0,0,10,10).offset(2,3) gives (-2,-3,12,13). A negative amount larger than half the width is
     * swapped back into order by the normalizing constructor.
     */
    public final Rect offset(int amount, int magnitude) {
        return new Rect(this.left - amount, this.top - magnitude,
                this.right + amount, this.bottom + magnitude);
    }

    public final void setEmpty() {
        this.bottom = Integer.MIN_VALUE;
        this.top = Integer.MIN_VALUE;
        this.right = Integer.MIN_VALUE;
        this.left = Integer.MIN_VALUE;
    }

    /**
     * An empty argument changes nothing; an empty receiver copies the argument.
     */
    public final void union(Rect other) {
        if (other.isEmpty()) {
            return;
        }
        if (this.isEmpty()) {
            this.left = other.left;
            this.top = other.top;
            this.right = other.right;
            this.bottom = other.bottom;
        } else {
            this.left = MathUtil.min(this.left, other.left);
            this.right = MathUtil.max(this.right, other.right);
            this.top = MathUtil.min(this.top, other.top);
            this.bottom = MathUtil.max(this.bottom, other.bottom);
        }
    }

    /**
     * For (0,0,10,10) and (5,5,20,20) the result is (5,5,10,10). Edges that only touch give a
     * zero-width rectangle, not an empty one.
     */
    public final Rect intersect(Rect other) {
        final int l = MathUtil.max(this.left, other.left);
        final int r = MathUtil.min(this.right, other.right);
        final int t = MathUtil.max(this.top, other.top);
        final int b = MathUtil.min(this.bottom, other.bottom);
        // rectangles that do not overlap meet in the empty rectangle
        if (l > r || t > b) {
            return new Rect();
        }
        return new Rect(l, t, r, b);
    }

    /**
     * The first point of an empty rect makes it zero-sized; else-if is enough because left never
     * exceeds right.
     */
    public final void include(Point pt) {
        if (this.isEmpty()) {
            this.left = this.right = pt.x;
            this.top = this.bottom = pt.y;
            return;
        }
        if (pt.x < this.left) {
            this.left = pt.x;
        } else if (pt.x > this.right) {
            this.right = pt.x;
        }
        if (pt.y < this.top) {
            this.top = pt.y;
        } else if (pt.y > this.bottom) {
            this.bottom = pt.y;
        }
    }

    public final boolean isEmpty() {
        return this.left == Integer.MIN_VALUE;
    }

    /**
     * Inclusive comparison, so rectangles sharing only an edge count as intersecting.
     */
    public final boolean intersects(Rect other) {
        return this.left <= other.right && other.left <= this.right &&
                this.top <= other.bottom && other.top <= this.bottom;
    }

}
