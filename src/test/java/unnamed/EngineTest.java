/*
 * Tests exercise the engine directly, without the canvas: path data is parsed into a Path, and
 * Paths are rasterized into a small PixelBuffer whose pixels are then sampled. The engine keeps
 * its settings in public Rasterizer fields, so draw sets each of them before calling rasterize.
 * Matrices are checked by mapping a single point.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The vector engine under the canvas's text and shapes: path data, the Rasterizer with its
 * RunState, and the matrices.
 */
public class EngineTest {

    /**
     * SIZE is both the width and the height of every buffer, and also the row stride that at()
     * uses.
     */
    static final int BLACK = 0xFF000000, RED = 0xFFFF0000, SIZE = 24;

    static Path parse(String data) throws Exception {
        return PathDataParser.getInstance().parse(data.toCharArray(), data.length(), true);
    }

    /**
     * Each point becomes verb:x,y. In the first assertion the verbs come out as M 1, L and l 2, Q
     * 3 (two points), C 4 (three points), and Z 5 at 0,0. The relative l5,5 from 30,40 gives
     * 35,45.
     */
    static String points(Path path) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < path.size; i++) {
            text.append(path.verbAt(i)).append(':').append(path.xAt(i)).append(',').append(path.yAt(i)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void parsesThePathCommandsAndRepeatedPoints() throws Exception {
        assertEquals("1:10,20 2:30,40 2:35,45 3:50,60 3:70,80 4:1,2 4:3,4 4:5,-6 5:0,0",
                points(parse("M10 20L30 40l5,5Q50 60 70 80C1 2 3 4 5-6Z")));
        // Extra coordinate pairs after M become lines, verb 2.
        assertEquals("1:0,0 2:10,0 2:10,10", points(parse("M0 0 10 0 10 10")));
    }

    /** Draws the path, coordinates in pixels, into a new buffer: filled black, stroked red. */
    static int[] draw(Path path, int rule, boolean fill, int strokeWidth) {
        Rasterizer rasterizer = new Rasterizer();
        PixelBuffer buffer = new PixelBuffer(SIZE, SIZE);
        rasterizer.setBuffer(buffer);
        rasterizer.scale = new AffineMatrix();
        // This uses the same 16.16 form as the matrix test, where 2 << 16 doubles.
        rasterizer.scale.scaleX = rasterizer.scale.scaleY = 256 << 16;
        rasterizer.clipBounds = new Rect(0, 0, SIZE, SIZE);
        rasterizer.dirtyBounds = new Rect(0, 0, SIZE, SIZE);
        rasterizer.fillRule = rule;
        // With EMPTY, a stroke-only draw leaves the inside unpainted, so the stroke tests can
        // expect 0 between lines.
        rasterizer.fillPaint = fill ? new GradientShader(BLACK) : GradientShader.EMPTY;
        rasterizer.strokePaint = strokeWidth > 0 ? new GradientShader(RED) : GradientShader.EMPTY;
        rasterizer.strokeWidth = strokeWidth;
        rasterizer.miterLimit = 1024;
        rasterizer.rasterize(path);
        return buffer.pixels;
    }

    /**
     * Pixels are stored row by row; for example, (4, 10) is index 10 * 24 + 4 = 244.
     */
    static int at(int[] pixels, int x, int y) {
        return pixels[y * SIZE + x];
    }

    /**
     * The outer square spans 2 to 18 and the inner one 6 to 14. Both are built by Path.rectangle
     * and appended to one path as two subpaths. Nonzero filling the inner square shows that both
     * run in the same direction.
     */
    static Path squares() {
        Path path = Path.rectangle(2, 2, 18, 18);
        Path inner = Path.rectangle(6, 6, 14, 14);
        for (int i = 0; i < inner.size; i++) {
            path.add(inner.xAt(i), inner.yAt(i), inner.verbAt(i));
        }
        return path;
    }

    @Test
    public void evenOddLeavesTheInnerSquareOpenAndNonzeroFillsIt() {
        // Rule 2 is even-odd and rule 1 is nonzero.
        int[] evenOdd = draw(squares(), 2, true, 0);
        assertEquals(BLACK, at(evenOdd, 4, 10));
        assertEquals(0, at(evenOdd, 10, 10));
        assertEquals(0, at(evenOdd, 19, 10));
        int[] nonzero = draw(squares(), 1, true, 0);
        assertEquals(BLACK, at(nonzero, 4, 10));
        assertEquals(BLACK, at(nonzero, 10, 10));
    }

    @Test
    public void curvesAreFlattenedAlongTheCurveNotThroughTheirControlPoints() {
        Path quad = new Path(8);
        // The control point lies at y -10, so a fill through it would cover (10, 4). At t 0.5 the
        // curve's y is 0.25*22 + 0.5*(-10) + 0.25*22 = 6.
        quad.moveTo(2, 22);
        quad.quadTo(10, -10, 18, 22);
        quad.close();
        int[] pixels = draw(quad, 2, true, 0);
        // the curve's top lies at y 6, and at y 8 it spans x 7.2 to 12.8
        assertEquals(BLACK, at(pixels, 10, 8));
        assertEquals(0, at(pixels, 6, 8));
        assertEquals(0, at(pixels, 10, 4));
        Path cubic = new Path(8);
        cubic.moveTo(2, 22);
        cubic.cubicTo(2, 0, 18, 0, 18, 22);
        cubic.close();
        pixels = draw(cubic, 2, true, 0);
        // its top is at y 5.5
        assertEquals(BLACK, at(pixels, 10, 7));
        assertEquals(0, at(pixels, 10, 4));
        // The control polygon runs straight up x 2 to y 0, but the flattened curve leaves (2, 4)
        // empty.
        assertEquals(0, at(pixels, 2, 4));
    }

    /** A path through the points. */
    static Path polyline(int... xy) {
        Path path = new Path(4);
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        return path;
    }

    @Test
    public void strokesHaveButtEndsMiterJoinsAndBevelsPastTheLimit() {
        // A width of 4 around y 10 covers y 8 up to 12, so row 13 is empty. Butt ends stop at x 2
        // and 18.
        int[] pixels = draw(polyline(2, 10, 18, 10), 2, false, 4);
        assertEquals(RED, at(pixels, 10, 8));
        assertEquals(RED, at(pixels, 10, 11));
        assertEquals(0, at(pixels, 10, 13));
        assertEquals(0, at(pixels, 1, 10));
        assertEquals(0, at(pixels, 19, 10));
        // The right angle at (4, 4) gets a miter that fills the outer corner out to (2, 2). The
        // stroke reaches only x and y 6 inward, so (7, 7) stays empty.
        pixels = draw(polyline(4, 20, 4, 4, 20, 4), 2, false, 4);
        assertEquals(RED, at(pixels, 3, 3));
        assertEquals(0, at(pixels, 7, 7));
        pixels = draw(polyline(8, 22, 10, 6, 12, 22), 2, false, 2);
        // a miter would reach 8 half widths up, to y -2; it is cut to a bevel at y 5
        assertEquals(RED, at(pixels, 10, 6));
        assertEquals(0, at(pixels, 10, 3));
    }

    static int[] map(AffineMatrix matrix, int x, int y) {
        Point p = new Point(x, y);
        matrix.transform(p);
        return new int[] {p.x, p.y};
    }

    @Test
    public void matricesConcatenateInTheirOrderAndInvert() {
        AffineMatrix scale = new AffineMatrix();
        // 2 << 16 is a factor of 2.
        scale.scaleX = scale.scaleY = 2 << 16;
        AffineMatrix move = new AffineMatrix();
        move.setTranslation(100, 50);
        AffineMatrix scaleThenMove = new AffineMatrix(scale);
        scaleThenMove.concatenate(move);
        // Scale first: (10, 20) becomes (20, 40), then the move gives (120, 90).
        assertArrayEquals(new int[] {120, 90}, map(scaleThenMove, 10, 20));
        AffineMatrix moveThenScale = new AffineMatrix(scale);
        moveThenScale.preConcatenate(move);
        // Here the move comes first: (110, 70), then the scale gives (220, 140).
        assertArrayEquals(new int[] {220, 140}, map(moveThenScale, 10, 20));
        assertArrayEquals(new int[] {10, 20}, map(scaleThenMove.invert(), 120, 90));
    }

}
