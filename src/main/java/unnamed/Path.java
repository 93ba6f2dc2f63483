/*
 * Stores a path as one entry per point in parallel xs, ys and verbs arrays, filled only through
 * add, which grows them by 16 when needed. The builders append verbs in drawing order, bounds
 * scans stored points, and rectangle and roundedRectangle build closed outlines from the builders.
 */
package unnamed;

/**
 * Verbs are 1 for a move, 2 for a line, 3 for each quad point, 4 for each cubic point and 5 for
 * close; xs, ys and verbs are parallel arrays.
 */
public final class Path {
	public int xs[], ys[] = null;
	public byte verbs[] = null;
  public int size = 0;
  /**
   * pointCap must be at least 1, since add writes index 0 without growing empty arrays.
   */
  public Path(final int pointCap) {
    xs = new int[pointCap];
    ys = new int[pointCap];
    verbs = new byte[pointCap];
    size = 0;
  }
  public final void moveTo(final int x, final int y) {
    add(x, y, (byte) 1);
  }
  public final void lineTo(final int x, final int y) {
    add(x, y, (byte) 2);
  }
  /**
   * Keeps the arrays; old entries beyond size are ignored.
   */
  public final void reset() {
    size = 0;
  }
  public final void close() {
    // A second close in a row adds nothing; the close entry stores (0,0), which bounds skips.
    if (size > 0 && verbs[size - 1] == 5) {
      return;
    }
    add(0, 0, (byte) 5);
  }
  public final void quadTo(final int x, final int y, final int dx, final int dy) {
    add(x, y, (byte) 3);
    add(dx, dy, (byte) 3);
  }
  public final void cubicTo(final int x, final int y, final int dx, final int dy, final int ex, final int ey) {
    add(x, y, (byte) 4);
    add(dx, dy, (byte) 4);
    add(ex, ey, (byte) 4);
  }
  public final Rect bounds() {
    int xMin = Integer.MAX_VALUE;
    int xMax = Integer.MIN_VALUE;
    int yMin = Integer.MAX_VALUE;
    int yMax = Integer.MIN_VALUE;
    // Quad and cubic control points count too, so the box can exceed the drawn curve; an empty
    // path returns xMin MAX_VALUE and xMax MIN_VALUE.
    for (int i = 0; i < size; i++) {
      switch (verbs[i]) {
      default:
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        if (xs[i] < xMin) {
          xMin = xs[i];
        }
        if (xs[i] > xMax) {
          xMax = xs[i];
        }
        if (ys[i] < yMin) {
          yMin = ys[i];
        }
        if (ys[i] > yMax) {
          yMax = ys[i];
        }
        break;
      }
    }
    return new Rect(xMin, yMin, xMax, yMax);
  }
  public final void add(final int xValue, final int yValue, final byte verbValue) {
    // Grows one entry before the arrays fill, so size stays below verbs.length; only the first
    // size entries are copied.
    if (size == verbs.length - 1) {
      final int len = verbs.length + 16;
      final int newXPoints[] = new int[len];
      final int newYPoints[] = new int[len];
      final byte newVerbTypes[] = new byte[len];
      System.arraycopy(xs, 0, newXPoints, 0, size);
      System.arraycopy(ys, 0, newYPoints, 0, size);
      System.arraycopy(verbs, 0, newVerbTypes, 0, size);
      xs = newXPoints;
      ys = newYPoints;
      verbs = newVerbTypes;
    }
    xs[size] = xValue;
    ys[size] = yValue;
    verbs[size] = verbValue;
    size++;
  }
  public final int xAt(final int i) {
    return xs[i];
  }
  public final int yAt(final int i) {
    return ys[i];
  }
  public final byte verbAt(final int i) {
    return verbs[i];
  }
  public static Path rectangle(final int x1, final int y1, final int x2, final int y2) {
    // Its five entries fit capacity 6 without growing.
    final Path result = new Path(6);
    result.moveTo(x1, y1);
    result.lineTo(x2, y1);
    result.lineTo(x2, y2);
    result.lineTo(x1, y2);
    result.close();
    return result;
  }
  public static Path roundedRectangle(final int x, final int y, final int width, final int height) {
    // Using half the width and height as arcs rounds each side fully into its corners.
    return roundedRectangleCorners(x, y, width, height, width / 2, height / 2);
  }
  private static Path roundedRectangleCorners(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
    // Its 17 entries fit capacity 18 without growing.
    final Path result = new Path(18);
    final int arc_width2 = MathUtil.min(width / 2, arcWidth);
    final int arc_height2 = MathUtil.min(height / 2, arcHeight);
    final int xw = x + width;
    final int yh = y + height;
    // An arc of 0, for example from a width below 2 halved by integer division, gives a plain
    // rectangle.
    if (arc_width2 == 0 || arc_height2 == 0) {
      result.moveTo(x, y);
      result.lineTo(xw, y);
      result.lineTo(xw, yh);
      result.lineTo(x, yh);
      result.close();
    } else {
      // Bezier control point offsets for the corner arcs
      final int arc_width3 = MathUtil.mulFixed(29341, arc_width2);
      final int arc_height3 = MathUtil.mulFixed(29341, arc_height2);
      // Starts where the top edge meets the top-right arc, goes round the right, bottom and left
      // edges, and ends at the top-left arc, so close draws the rest of the top edge.
      result.moveTo((xw - arc_width2), y);
      result.cubicTo((xw - arc_width3), y, xw, (y + arc_height3), xw, (y + arc_height2));
      result.lineTo(xw, (yh - arc_height2));
      result.cubicTo(xw, (yh - arc_height3), (xw - arc_width3), yh, (xw - arc_width2), yh);
      result.lineTo((x + arc_width2), yh);
      result.cubicTo((x + arc_width3), yh, x, (yh - arc_height3), x, (yh - arc_height2));
      result.lineTo(x, (y + arc_height2));
      result.cubicTo(x, (y + arc_height3), (x + arc_width3), y, (x + arc_width2), y);
      result.close();
    }
    return result;
  }
}
