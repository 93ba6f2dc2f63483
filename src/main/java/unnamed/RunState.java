package unnamed;

import java.util.Vector;

/**
 * The Rasterizer's path-to-edges stage. addPath maps a path into device units (pixels, or quarter
 * pixels in antialias mode) and flattens it into polylines; the build methods turn those into
 * ScanEdge lists for a fill or for the outline of a stroke.
 */
public final class RunState {

    /** Edges of the last buildFillEdges, chained through next. */
    public ScanEdge fillEdges;
    /** Edges of the last buildStrokeEdges, chained through next. */
    public ScanEdge strokeEdges;
    /** Half the stroke width in 16.16 device units, filled by Rasterizer.initSpan. */
    public Point strokeSize;
    /** Line cap and line join; 1 and 1 (butt ends, miter joins) are the ones drawn. */
    public int lineCap;
    public int lineJoin;
    /** Miter limit in 16.16, as a multiple of the half width. */
    public int miterLimit;
    /** Dash lengths and dash offset. */
    public int[] dashPattern;
    public int dashOffset;

    // one PointList per subpath; a closed subpath ends on its first point
    private Vector subpaths;
    private Point source;
    private Point mapped;

    public final void init() {
        this.strokeSize = new Point();
        this.subpaths = new Vector();
        this.source = new Point();
        this.mapped = new Point();
    }

    /**
     * Drops the edges of a pass. The flattened path stays for the next pass.
     */
    public final void reset() {
        this.fillEdges = null;
        this.strokeEdges = null;
    }

    /**
     * Verb 1 starts a subpath, verb 2 draws a line to its point, verb 3 comes in pairs (control,
     * end) for a quadratic curve, verb 4 in triples for a cubic and verb 5 closes the subpath.
     * A point that comes while no subpath is open starts one.
     */
    public final void addPath(Path path, AffineMatrix matrix) {
        this.subpaths.removeAllElements();
        PointList current = null;
        final int[] xs = new int[3];
        final int[] ys = new int[3];
        int i = 0;
        while (i < path.size) {
            final byte verb = path.verbAt(i);
            if (verb == 5) {
                if (current != null) {
                    current.close();
                    current = null;
                }
                i++;
                continue;
            }
            // a curve takes its control points and its end point together
            final int count = (verb == 3) ? 2 : (verb == 4) ? 3 : 1;
            for (int k = 0; k < count; k++) {
                this.source.x = path.xAt(i + k);
                this.source.y = path.yAt(i + k);
                matrix.transformFixed(this.source, this.mapped);
                xs[k] = this.mapped.x;
                ys[k] = this.mapped.y;
            }
            i += count;
            if (verb == 1 || current == null) {
                current = new PointList(8);
                this.subpaths.addElement(current);
                current.add(xs[0], ys[0]);
            }
            if (verb == 3) {
                addCurve(current, xs[0], ys[0], xs[0], ys[0], xs[1], ys[1], false);
            } else if (verb == 4) {
                addCurve(current, xs[0], ys[0], xs[1], ys[1], xs[2], ys[2], true);
            } else {
                addPoint(current, xs[0], ys[0]);
            }
        }
    }

    /**
     * Flattens a quadratic (control c1) or cubic (controls c1, c2) curve from the list's last
     * point into straight pieces about four units long, at most 64.
     */
    private static void addCurve(PointList list, int c1x, int c1y, int c2x, int c2y,
            int ex, int ey, boolean cubic) {
        final int sx = list.xs[list.size - 1];
        final int sy = list.ys[list.size - 1];
        final int length = MathUtil.abs(c1x - sx) + MathUtil.abs(c1y - sy)
                + MathUtil.abs(c2x - c1x) + MathUtil.abs(c2y - c1y)
                + MathUtil.abs(ex - c2x) + MathUtil.abs(ey - c2y);
        final int n = MathUtil.max(1, MathUtil.min(64, length / 4));
        for (int i = 1; i < n; i++) {
            final long t = i;
            final long u = n - i;
            if (cubic) {
                final long d = (long) n * n * n;
                addPoint(list,
                        (int) round(u * u * u * sx + 3 * t * u * u * c1x + 3 * t * t * u * c2x + t * t * t * ex, d),
                        (int) round(u * u * u * sy + 3 * t * u * u * c1y + 3 * t * t * u * c2y + t * t * t * ey, d));
            } else {
                final long d = (long) n * n;
                addPoint(list,
                        (int) round(u * u * sx + 2 * t * u * c1x + t * t * ex, d),
                        (int) round(u * u * sy + 2 * t * u * c1y + t * t * ey, d));
            }
        }
        addPoint(list, ex, ey);
    }

    private static long round(long value, long divisor) {
        return value >= 0 ? (value + divisor / 2) / divisor : -((-value + divisor / 2) / divisor);
    }

    // repeated points would give segments without a direction
    private static void addPoint(PointList list, int x, int y) {
        if (list.size == 0 || list.xs[list.size - 1] != x || list.ys[list.size - 1] != y) {
            list.add(x, y);
        }
    }

    /**
     * One edge per segment that is not horizontal, each subpath closed, upper end first, with
     * direction +1 for a segment that runs down and -1 for one that runs up.
     */
    public final void buildFillEdges() {
        ScanEdge edges = null;
        for (int s = 0; s < this.subpaths.size(); s++) {
            final PointList list = (PointList) this.subpaths.elementAt(s);
            for (int i = 0; i < list.size; i++) {
                final int next = (i + 1 == list.size) ? 0 : i + 1;
                edges = addEdge(edges, list.xs[i], list.ys[i], list.xs[next], list.ys[next], 1);
            }
        }
        this.fillEdges = edges;
    }

    private static ScanEdge addEdge(ScanEdge edges, int x1, int y1, int x2, int y2, int sign) {
        if (y1 == y2) {
            return edges;
        }
        final ScanEdge edge = new ScanEdge();
        if (y1 < y2) {
            edge.x1 = x1;
            edge.y1 = y1;
            edge.x2 = x2;
            edge.y2 = y2;
            edge.direction = sign;
        } else {
            edge.x1 = x2;
            edge.y1 = y2;
            edge.x2 = x1;
            edge.y2 = y1;
            edge.direction = -sign;
        }
        edge.next = edges;
        return edge;
    }

    /**
     * The outline of a stroke of width 2 * strokeSize around each subpath, for the nonzero rule:
     * a rectangle per segment with butt ends, and at each joint a miter, cut to a bevel where it
     * would reach past miterLimit times the half width. Every piece winds the same way, so overlaps
     * add up.
     */
    public final void buildStrokeEdges() {
        this.strokeEdges = null;
        final int half = MathUtil.max(this.strokeSize.x, this.strokeSize.y);
        if (half <= 0) {
            return;
        }
        for (int s = 0; s < this.subpaths.size(); s++) {
            final PointList list = (PointList) this.subpaths.elementAt(s);
            final int n = list.size;
            if (n < 2) {
                continue;
            }
            final boolean closed = list.isClosed();
            final int[] xs = list.xs;
            final int[] ys = list.ys;
            for (int i = 0; i + 1 < n; i++) {
                final long nx = toUnits(normal(ys[i] - ys[i + 1], xs[i + 1] - xs[i], half));
                final long ny = toUnits(normal(xs[i + 1] - xs[i], ys[i + 1] - ys[i], half));
                addPolygon(new long[] {xs[i] + nx, xs[i + 1] + nx, xs[i + 1] - nx, xs[i] - nx},
                        new long[] {ys[i] + ny, ys[i + 1] + ny, ys[i + 1] - ny, ys[i] - ny});
            }
            // joints: inner points, and for a closed subpath also its first point
            for (int i = closed ? 0 : 1; i + 1 < n; i++) {
                final int prev = (i == 0) ? n - 2 : i - 1;
                addJoin(xs[prev], ys[prev], xs[i], ys[i], xs[i + 1], ys[i + 1], half);
            }
        }
    }

    /** The component of the normal of length half (16.16) for the direction (a, b). */
    private static long normal(int a, int other, int half) {
        final int length = MathUtil.hypot(a, other);
        return (long) a * half / length;
    }

    private static long toUnits(long fixed) {
        return (fixed + 32768) >> 16;
    }

    private void addJoin(int ax, int ay, int px, int py, int bx, int by, int half) {
        final long cross = (long) (px - ax) * (by - py) - (long) (py - ay) * (bx - px);
        if (cross == 0) {
            return;
        }
        // the gap opens on the side the path turns away from
        final long side = cross > 0 ? -1 : 1;
        final long o1x = side * normal(ay - py, px - ax, half);
        final long o1y = side * normal(px - ax, py - ay, half);
        final long o2x = side * normal(py - by, bx - px, half);
        final long o2y = side * normal(bx - px, by - py, half);
        final long sx = o1x + o2x;
        final long sy = o1y + o2y;
        final long sum2 = sx * sx + sy * sy;
        // the miter reaches 2 * half / |o1 + o2| half widths out
        final int length = MathUtil.hypot((int) sx, (int) sy);
        if (length == 0 || ((long) 2 * half << 16) / length > this.miterLimit) {
            addPolygon(new long[] {px, px + toUnits(o1x), px + toUnits(o2x)},
                    new long[] {py, py + toUnits(o1y), py + toUnits(o2y)});
        } else {
            final long scale = 2L * half * half;
            final long mx = sx * scale / sum2;
            final long my = sy * scale / sum2;
            addPolygon(new long[] {px, px + toUnits(o1x), px + toUnits(mx), px + toUnits(o2x)},
                    new long[] {py, py + toUnits(o1y), py + toUnits(my), py + toUnits(o2y)});
        }
    }

    // adds a closed polygon whose edges wind positively, whichever way its points run
    private void addPolygon(long[] xs, long[] ys) {
        final int n = xs.length;
        long area = 0;
        for (int i = 0; i < n; i++) {
            final int j = (i + 1) % n;
            area += xs[i] * ys[j] - xs[j] * ys[i];
        }
        final int sign = area < 0 ? -1 : 1;
        for (int i = 0; i < n; i++) {
            final int j = (i + 1) % n;
            this.strokeEdges = addEdge(this.strokeEdges, (int) xs[i], (int) ys[i], (int) xs[j], (int) ys[j], sign);
        }
    }

}
