/*
 * Mutable integer point; distanceTo passes the coordinate differences to MathUtil.hypot.
 */
package unnamed;

public final class Point {

    public int x;
    public int y;

    public Point() {
        this.y = 0;
        this.x = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int distanceTo(Point other) {
        final int dx = other.x - x;
        final int dy = other.y - y;
        return MathUtil.hypot(dx, dy);
    }

}
