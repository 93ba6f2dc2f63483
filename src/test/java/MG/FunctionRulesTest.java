/*
 * Checks private rules of FunctionGraphCanvas by calling them through reflection: how each
 * function type is evaluated, quadratic roots, how factored forms become polynomial coefficients,
 * the intersection finder and its messages, rounding, powers and the text of a point. Every call
 * goes through call, which invokes the named method on the one canvas that graph() builds before
 * any test runs, so all tests share that canvas. fn packs a type and four coefficients into a
 * DrawParams, and meet and simplified turn results into strings, so each expectation is a single
 * literal.
 */
package MG;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DrawParams;
import unnamed.FunctionGraphCanvas;
import unnamed.Point2;

/**
 * The rules of FunctionGraphCanvas that the graph, the intersections and the traced values rest
 * on, called on the canvas of a running phone (view -11 to 11 units).
 */
public class FunctionRulesTest {

    /**
     * What f is expected to return where a function has no real value, as for (-2) to the power
     * 0.5.
     */
    static final double UNDEFINED = 123456789;

    static FunctionGraphCanvas canvas;

    /**
     * Runs once for the class: the canvas comes from the first-run setup of JobsTest, and it is
     * painted once before any private method is called.
     */
    @BeforeClass
    public static void graph() throws Exception {
        canvas = JobsTest.graph();
        Phone.paint();
    }

    /**
     * Matches on the name alone and invokes the first declared method with that name, so for an
     * overloaded name the method is whichever one getDeclaredMethods lists first.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : FunctionGraphCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static DrawParams fn(int type, double a, int b, int c, int d) {
        return new DrawParams((short) type, a, b, c, d, 0, 0);
    }

    static double f(DrawParams function, double x) throws Exception {
        return (Double) call("f", function, x);
    }

    /** The results of intersectFunctions as their texts. */
    static String meet(DrawParams f, DrawParams g) throws Exception {
        // Each element's toString is joined with single spaces, so the expected text is either a
        // list of points or a single message string.
        StringBuilder text = new StringBuilder();
        for (Object point : (Vector<?>) call("intersectFunctions", f, g)) {
            text.append(point).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void evaluatesEachTypeAndMarksUndefinedValues() throws Exception {
        // Type 3 is ax³+bx²+cx+d, so 2+3-5+3 = 3 at x = 1; type 4 at x = 0 gives 6, matching
        // x³-7x+6 in simplifiesFactoredFormsToPolynomials.
        assertEquals(3.0, f(fn(3, 2, 3, -5, 3), 1), 0);
        assertEquals(6.0, f(fn(4, 1, 1, -3, 2), 0), 0);
        assertEquals(2.0, f(fn(6, 2, 0, 0, 0), 7), 0);
        assertEquals(-4.0, f(fn(7, 2, 3, 0, 0), 1), 0);
        // Type 9 at 1 is (1-2)(1-3) = 2, and type 10 is 2(1-3)²-5 = 3.
        assertEquals(2.0, f(fn(9, 1, 2, 3, 0), 1), 0);
        assertEquals(3.0, f(fn(10, 2, 3, -5, 0), 1), 0);
        // Type 11 is A/x², so 1/4 at x = 2; type 13 is A^x, so 2^-3 = 0.125, and a negative base
        // at x = 0.5 gives the marker.
        assertEquals(0.25, f(fn(11, 1, 0, 0, 0), 2), 0);
        assertEquals(0.125, f(fn(13, 2, 0, 0, 0), -3), 1e-12);
        assertEquals(UNDEFINED, f(fn(13, -2, 0, 0, 0), 0.5), 0);
        assertEquals(5 * Math.sin(2), f(fn(14, 5, 2, 0, 0), 1), 1e-12);
        assertEquals(5 * Math.cos(2), f(fn(15, 5, 2, 0, 0), 1), 1e-12);
        assertEquals(0.0, f(fn(12, 5, 2, 0, 0), 1), 0);
    }

    @Test
    public void solvesQuadraticsAndLines() throws Exception {
        assertEquals("[1.0, 2.0]", call("solveQuadratic", fn(1, 1, -3, 2, 0)).toString());
        assertEquals("[-1.0]", call("solveQuadratic", fn(1, 1, 2, 1, 0)).toString());
        assertEquals("[]", call("solveQuadratic", fn(1, 1, 0, 1, 0)).toString());
        assertEquals("[-2.0]", call("solveQuadratic", fn(1, 0, 3, 6, 0)).toString());
        assertEquals("[]", call("solveQuadratic", fn(1, 0, 0, 0, 0)).toString());
    }

    static String simplified(DrawParams function) throws Exception {
        DrawParams p = (DrawParams) call("simplifyFunction", function);
        return p.type + ":" + p.a + "," + p.b + "," + p.c + "," + p.d;
    }

    @Test
    public void simplifiesFactoredFormsToPolynomials() throws Exception {
        assertEquals("3:1.0,0,-7,6", simplified(fn(4, 1, 1, -3, 2)));
        assertEquals("1:1.0,-5,6,0", simplified(fn(9, 1, 2, 3, 0)));
        assertEquals("1:2.0,-12,13,0", simplified(fn(10, 2, 3, -5, 0)));
        assertEquals("2:1.0,-4,0,0", simplified(fn(8, 1, 1, -3, 0)));
        assertEquals("2:0.0,2,0,0", simplified(fn(6, 2, 0, 0, 0)));
        assertEquals("2:3.0,-5,0,0", simplified(fn(1, 0, 3, -5, 0)));
        assertEquals("11:0.0,0,0,0", simplified(fn(13, 0, 0, 0, 0)));
        assertEquals("1:2.0,3,-5,0", simplified(fn(1, 2, 3, -5, 0)));
    }

    @Test
    public void intersectionsAndTheirMessages() throws Exception {
        // 2x+3 = x+5 at x = 2, y = 7; equal slopes give the no-intersection message, and identical
        // polynomials give the all-points message.
        assertEquals("(2.0,7.0)", meet(fn(2, 2, 3, 0, 0), fn(2, 1, 5, 0, 0)));
        assertEquals("No intersection points", meet(fn(2, 2, 3, 0, 0), fn(2, 2, 5, 0, 0)));
        assertEquals("All points intersect", meet(fn(9, 1, 2, 3, 0), fn(1, 1, -5, 6, 0)));
        assertEquals("x\u00b00", meet(fn(5, 0, 0, 0, 0), fn(6, 0, 0, 0, 0)));
        assertEquals("(2.0,5.0)", meet(fn(6, 5, 0, 0, 0), fn(5, 10, 0, 0, 0)));
        assertEquals("not implemented...", meet(fn(14, 5, 2, 0, 0), fn(2, 1, 0, 0, 0)));
        assertEquals("(0.0,1.0)", meet(fn(13, 2, 0, 0, 0), fn(13, 3, 0, 0, 0)));
        // cubics are scanned for sign changes in steps of 0.01; y is the curves' value there
        assertEquals("(-1.0,-1.0) (0.0,0.0) (1.0,1.0)", meet(fn(3, 1, 0, 0, 0), fn(2, 1, 0, 0, 0)));
        // 2x³+x²-2x = x³ becomes x(x+2)(x-1) = 0, so x is -2, 0 or 1.
        assertEquals("(-2.0,-8.0) (0.0,0.0) (1.0,1.0)", meet(fn(3, 2, 1, -2, 0), fn(3, 1, 0, 0, 0)));
        assertEquals("(-2.0,-5.0)", meet(fn(3, 1, 1, 2, 3), fn(3, 1, 1, 0, -1)));
        assertEquals("No intersection points", meet(fn(3, 1, 1, 2, 3), fn(3, 1, 1, 2, 0)));
        // the cubic 0x³+0x²+1x+0 against 1/x²: x³ - 1 = 0
        assertEquals("(1.0,1.0)", meet(fn(3, 0, 0, 1, 0), fn(11, 1, 0, 0, 0)));
        // x+1 against 0/x: x² + x = 0, and the root at x = 0 is dropped
        assertEquals("(-1.0,0.0)", meet(fn(2, 1, 1, 0, 0), fn(5, 0, 0, 0, 0)));
        // the constant 0(x-1)²+2 against 6/x: 2x - 6 = 0
        assertEquals("(3.0,2.0)", meet(fn(10, 0, 1, 2, 0), fn(5, 6, 0, 0, 0)));
    }

    @Test
    public void roundsByEditingTheDecimalString() throws Exception {
        assertEquals(1.2, call("rounder", 1.23456789, 6));
        assertEquals(0.0, call("rounder", 0.00005, 6));
        assertEquals(1.25, call("rounder", 1.25, 6));
        assertEquals(-1.2, call("rounder", -1.23456789, 6));
    }

    @Test
    public void powersExponentialsAndLogarithms() throws Exception {
        // A negative base with a whole exponent still gives a real value: (-2)³ = -8.
        assertEquals(-8.0, (Double) call("power", -2.0, 3.0), 0);
        assertEquals(Math.sqrt(2), (Double) call("power", 2.0, 0.5), 1e-12);
        assertEquals(1 / Math.E / Math.E, (Double) call("exp", -2.0), 1e-12);
        assertEquals(Math.log(0.2), (Double) call("naturalLog", 0.2), 1e-12);
    }

    @Test
    public void pointTextRoundsToThreeDecimals() {
        // 1.23456 rounds up at the third decimal to 1.235.
        assertEquals("(1.235,2.0)", new Point2(1.23456, 2).toString());
    }

}
