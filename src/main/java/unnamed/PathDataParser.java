/*
 * Turns SVG-style path data, the letters M, L, H, V, C, Q, S, T and Z in either case followed by
 * numbers, into a Path with int coordinates. Each parse call resets the current point and the
 * reflection point, then a dispatch loop hands each letter to a command method that reads operand
 * groups through parseNumber while the next character can start a number, updating curX, curY and
 * lastCtrl and appending segments. parseNumber gathers characters into the token buffer with
 * skipToNumber and converts them with parseFloat, giving 8 fractional bits, or with parseIntRadix
 * when decimalMode is set. A malformed operand or an unknown letter discards input up to the next
 * M or m. All this state lives in fields of one shared instance, so each parse call has to finish
 * before the next one begins.
 */
package unnamed;

/**
 * Parsing state lives in this class's fields and is shared by the command methods and helpers; the
 * public ones hold the operands and token of the number read most recently and are overwritten as
 * parsing goes on.
 */
public final class PathDataParser {
    // Powers of 10 up to 9.  Used to promote the mantissa to the
    // desired value when parsing floats.
    private static final int[] POWERS_OF_TEN = {
            1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000,
            10000000,
            100000000,
            1000000000,
            Integer.MAX_VALUE             // Used for exponents of 10 and above.
    };

    /**
     * When true, each number is read by parseIntRadix as a plain base-10 integer, so "12" gives 12
     * and "1.5" throws. When false it is read by parseFloat into 8 fractional bits, so "12" gives
     * 3072. Each parse call sets it again.
     */
    public boolean decimalMode;

    /**
     * End-point operands of the current segment as parsed: offsets for lower-case commands,
     * absolute values for upper-case ones.
     */
    public int numX;
    public int numY;

    /**
     * Control-point operands of the current C, c, Q, q, S or s segment, as parsed and before any
     * offset from the current point is added.
     */
    public int ctrl1X;
    public int ctrl1Y;
    public int ctrl2X;
    public int ctrl2Y;

    // The input number as a character array.
    public char[] input;

    // The position in the input character array. After initialisation this
    // is always set to the character after the one that is yet to be parsed.
    public int pos;

    // The current end position of the input array.
    public int end;

    // The current number token held as a character array.
    public char[] token = new char[32];

    /**
     * Count of characters in token that belong to the current number; skipToNumber resets it to
     * zero and appendToken advances it.
     */
    public int tokenLength;

    // The character being examined, or -1 at the end of the input.
    public int current;
    /**
     * Path under construction; each parse call replaces it with a new Path(20) and returns it, so
     * every call hands back a different object.
     */
    private Path path;
    /**
     * Current point, in the same units as the parsed numbers; relative commands add their operands
     * to it and each segment ends by storing its end point here.
     */
    private int curX, curY;
    /**
     * Point that S, s, T and t reflect through the current point: the second control point of a
     * cubic, the control point of a quadratic, and otherwise the current point itself, so a smooth
     * command after a line or move gets the current point as its first control point.
     */
    private int lastCtrlX, lastCtrlY;

    /**
     * Created when the class loads and returned by every getInstance call; because all parse state
     * lives in its fields, one parse must return before another starts on it.
     */
    private static PathDataParser INSTANCE = new PathDataParser();

    /**
     * Private, so getInstance is the only way to reach an instance.
     */
    private PathDataParser() {
    }

    public static PathDataParser getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the first len characters of input and returns the Path built from them. Malformed
     * numbers and unknown letters are handled inside the command methods by skipping input, so bad
     * data shortens the path rather than ending the call.
     */
    public final Path parse(final char[] input, final int len,
                            final boolean decimalMode) throws Exception {
        parseInternal(input, len, decimalMode);
        return path;
    }

    /**
     * Resets the current point and reflection point to (0,0), so a leading relative m is measured
     * from the origin, then dispatches on characters until the end of input. Each command method
     * returns with current on the first character it did not use, and the loop examines that
     * character next.
     */
    private void parseInternal(final char[] input, final int len,
                               final boolean decimalMode) throws Exception {
        this.decimalMode = decimalMode;
        setInput(input, len);

        curX = 0;
        curY = 0;

        lastCtrlX = 0;
        lastCtrlY = 0;

        path = new Path(20);

        // Primes current with the first character; for len 0 it becomes -1 and the loop exits at
        // once, leaving an empty path.
        nextChar();

        loop:
        for (; ; ) {
            switch (current) {
                case 0x9:   // TAB
                case 0x20:  // SPACE
                case 0xD:   // CARRIAGE RETURN
                case 0xA:   // LINE FEED
                    nextChar();
                    break;

                // Closes the subpath without changing curX, curY or the reflection point.
                case 'z':
                case 'Z':
                    nextChar();
                    path.close();
                    break;

                // The fall-through turns extra coordinate pairs after a moveto into relative line
                // segments. relativeLineTo only consumes an 'l' that is really there, so entered
                // this way it starts on the pending number. In decimal mode "m 10 10 20 0" moves
                // to (10,10) and then draws a line to (30,10).
                case 'm':
                    relativeMoveTo();
                    // drop through

                case 'l':
                    relativeLineTo();
                    break;

                // Same fall-through as for 'm', with absolute pairs: in decimal mode "M 10 10 20
                // 0" moves to (10,10) and draws a line to (20,0).
                case 'M':
                    moveTo();
                    // drop through

                case 'L':
                    lineTo();
                    break;

                case 'h':
                    relativeHorizontalTo();
                    break;

                case 'H':
                    horizontalTo();
                    break;

                case 'v':
                    relativeVerticalTo();
                    break;

                case 'V':
                    verticalTo();
                    break;

                case 'c':
                    relativeCubicTo();
                    break;

                case 'C':
                    cubicTo();
                    break;

                case 'q':
                    relativeQuadTo();
                    break;

                case 'Q':
                    quadTo();
                    break;

                case 's':
                    relativeSmoothCubicTo();
                    break;

                case 'S':
                    smoothCubicTo();
                    break;

                case 't':
                    relativeSmoothQuadTo();
                    break;

                case 'T':
                    smoothQuadTo();
                    break;

                // Letters with no case here, such as 'A', and numbers with no command before them
                // lead to skipToCommand, which drops input up to the next M or m. The loop ends
                // only here, once current is -1.
                default:
                    if (current == -1) {
                        break loop;
                    }
                    skipToCommand();
            }
        }

        skipWsp();

    }


    /**
     * Reads exactly one coordinate pair after 'm' and moves the pen by it; further pairs are left
     * for the relativeLineTo the dispatcher falls into. The trailing skipCommaWsp leaves current
     * on the next number or letter.
     */
    private final void relativeMoveTo() throws Exception {
        nextChar();
        skipWsp();

        try {
            numX = parseNumber();
            skipCommaWsp();
            numY = parseNumber();

            // The chained assignment first adds the offset to curX and then copies the new point
            // into lastCtrlX, so a following smooth command reflects through the new point.
            lastCtrlX = curX += numX;
            lastCtrlY = curY += numY;

            path.moveTo(curX, curY);
        } catch (NumberFormatException nfe) {
            // After a bad number, input is skipped to the next M or m or the end; the fall-through
            // into relativeLineTo then finds no number and returns at once.
            skipToCommand();
        }

        skipCommaWsp();
    }

    /**
     * Reads coordinate pairs while current can start a number (a sign, a dot or a digit) and draws
     * a line to each, relative to the current point. Any other character, a comma included, ends
     * the command unconsumed so the main loop sees it. The 'l' check lets this serve both the 'l'
     * case and the fall-through from 'm'.
     */
    private void relativeLineTo() throws Exception {
        if (current == 'l') {
            nextChar();
        }

        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        lastCtrlX = curX += numX;
                        lastCtrlY = curY += numY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        // Segments drawn before the failure stay in the path: "l 5 5 7" draws one
                        // line, then the lone 7 leaves the y read to the end of input, parseNumber
                        // throws, and the rest up to the next M or m is dropped.
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();
                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute counterpart of relativeMoveTo: one pair sets the current point and the reflection
     * point outright. Its catch handles any Exception, not only NumberFormatException.
     */
    private final void moveTo() throws Exception {
        nextChar();
        skipWsp();

        try {
            numX = parseNumber();
            skipCommaWsp();
            numY = parseNumber();

            lastCtrlX = curX = numX;
            lastCtrlY = curY = numY;

            path.moveTo(curX, curY);
        } catch (Exception nfe) {
            skipToCommand();
        }

        skipCommaWsp();
    }

    /**
     * Absolute counterpart of relativeLineTo; the 'L' check likewise lets the 'M' case fall into
     * it with current already on a number.
     */
    private void lineTo() throws Exception {
        if (current == 'L') {
            nextChar();
        }

        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        lastCtrlX = curX = numX;
                        lastCtrlY = curY = numY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();
                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Takes one number per segment and moves only along x while curY stays put, so in decimal mode
     * "h 5 5" from (0,0) draws lines to (5,0) and then (10,0). No comma is needed between numbers,
     * because skipCommaWsp runs after each one.
     */
    private final void relativeHorizontalTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numX = parseNumber();

                        lastCtrlX = curX += numX;
                        lastCtrlY = curY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of h: each number replaces curX and curY is kept.
     */
    private final void horizontalTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numX = parseNumber();

                        lastCtrlX = curX = numX;
                        lastCtrlY = curY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Mirror of relativeHorizontalTo along y: each number is added to curY and curX stays.
     */
    private final void relativeVerticalTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numY = parseNumber();

                        lastCtrlX = curX;
                        lastCtrlY = curY += numY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of v: each number replaces curY and curX is kept.
     */
    private final void verticalTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numY = parseNumber();

                        lastCtrlX = curX;
                        lastCtrlY = curY = numY;

                        path.lineTo(curX, curY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Reads groups of six numbers. All three points are offset from the segment's start point,
     * because Java evaluates arguments left to right and curX += numX comes last. From (10,10), "c
     * 1 2 3 4 5 6" gives controls (11,12) and (13,14) and end (15,16), and leaves lastCtrl at
     * (13,14).
     */
    private final void relativeCubicTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl1X = parseNumber();
                        skipCommaWsp();
                        ctrl1Y = parseNumber();
                        skipCommaWsp();
                        ctrl2X = parseNumber();
                        skipCommaWsp();
                        ctrl2Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.cubicTo(curX + ctrl1X, curY + ctrl1Y, lastCtrlX = curX + ctrl2X, lastCtrlY = curY + ctrl2Y,
                                curX += numX, curY += numY);
                    } catch (Exception nfe) {
                        // A group cut short, such as five numbers before the next letter, makes
                        // parseNumber throw on that letter's one-character token, so the group is
                        // dropped along with the input up to the next M or m.
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of c: the six numbers are used as given, and the second control point is kept
     * in lastCtrl for a following S or s.
     */
    private final void cubicTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl1X = parseNumber();
                        skipCommaWsp();
                        ctrl1Y = parseNumber();
                        skipCommaWsp();
                        ctrl2X = parseNumber();
                        skipCommaWsp();
                        ctrl2Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.cubicTo(ctrl1X, ctrl1Y, lastCtrlX = ctrl2X, lastCtrlY = ctrl2Y,
                                curX = numX, curY = numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Reads groups of four numbers, a control point and an end point, both offset from the start
     * point through the same left-to-right evaluation as in relativeCubicTo. The control point is
     * kept in lastCtrl, so a following t or T reflects it.
     */
    private final void relativeQuadTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl1X = parseNumber();
                        skipCommaWsp();
                        ctrl1Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.quadTo(lastCtrlX = curX + ctrl1X, lastCtrlY = curY + ctrl1Y,
                                curX += numX, curY += numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of q: control and end point are used as given, and the control point is stored
     * for reflection.
     */
    private final void quadTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl1X = parseNumber();
                        skipCommaWsp();
                        ctrl1Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.quadTo(lastCtrlX = ctrl1X, lastCtrlY = ctrl1Y, curX = numX, curY = numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Reads groups of four numbers, the second control point and the end point, both relative. The
     * first control point reflects lastCtrl through the current point and is computed before the
     * third argument overwrites lastCtrlX. From (10,10) with lastCtrl (8,6), "s 2 2 4 4" gives
     * first control (12,14), second control (12,12) and end (14,14).
     */
    private final void relativeSmoothCubicTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl2X = parseNumber();
                        skipCommaWsp();
                        ctrl2Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.cubicTo(curX * 2 - lastCtrlX, curY * 2 - lastCtrlY,
                                lastCtrlX = curX + ctrl2X, lastCtrlY = curY + ctrl2Y,
                                curX += numX, curY += numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of s: the first control point is still the reflection 2 * cur - lastCtrl,
     * while the second control point and the end point are used as given.
     */
    private final void smoothCubicTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        ctrl2X = parseNumber();
                        skipCommaWsp();
                        ctrl2Y = parseNumber();
                        skipCommaWsp();
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.cubicTo(curX * 2 - lastCtrlX, curY * 2 - lastCtrlY,
                                lastCtrlX = ctrl2X, lastCtrlY = ctrl2Y,
                                curX = numX, curY = numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Reads pairs, each an end offset; the control point is the reflection of lastCtrl through the
     * current point and is stored back into lastCtrl, so a run of t commands keeps reflecting.
     * From (10,10) with lastCtrl also (10,10), as after a line, "t 4 0" uses control (10,10) and
     * ends at (14,10).
     */
    private final void relativeSmoothQuadTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        numX = parseNumber();
                        skipCommaWsp();
                        numY = parseNumber();

                        path.quadTo(lastCtrlX = curX * 2 - lastCtrlX, lastCtrlY = curY * 2 - lastCtrlY,
                                curX += numX, curY += numY);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Absolute form of t: the reflected control point is computed from the old current point
     * before curX and curY take the new pair.
     */
    private final void smoothQuadTo() throws Exception {
        nextChar();
        skipWsp();

        loop:
        for (; ; ) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    try {
                        int x = parseNumber();
                        skipCommaWsp();
                        int y = parseNumber();

                        path.quadTo(lastCtrlX = curX * 2 - lastCtrlX, lastCtrlY = curY * 2 - lastCtrlY,
                                curX = x, curY = y);
                    } catch (Exception nfe) {
                        skipToCommand();
                        break loop;
                    }
                    skipCommaWsp();

                    break;
                default:
                    break loop;
            }
        }
    }

    /**
     * Discards characters up to an 'M' or 'm', which stays in current for the main loop to
     * dispatch, or up to the end. Letters on the way, z and Z included, are discarded too, so one
     * error drops the rest of the subpath.
     */
    private final void skipToCommand() throws Exception {
        for (; ; ) {
            switch (current) {
                case 'M':
                case 'm':
                    return;
            }

            if (current == -1) {
                return;
            }

            nextChar();
        }
    }

    /**
     * Collects one number into token and leaves current on the character that ended it,
     * unconsumed.
     */
    private final void skipToNumber() throws Exception {
        // The first character is taken whatever it is, even a letter, a comma or the -1 of the
        // end, so a missing operand yields a token the number parsers reject: "M 10" with no y
        // gives a token holding (char) -1, and parseNumber throws.
        tokenLength = 0;

        // Assume that we are stopped on what needs to be parsed.
        appendToken();

        while (true) {
            nextChar();

            // A sign, comma, whitespace, command letter or the end ends the token. A sign ends the
            // token, so "10-20" reads as two numbers, and the sign starts the next token, unless
            // it follows an 'e' or 'E' as the exponent's sign. 'e' and '.' are not terminators and
            // stay inside the token.
            switch (current) {
                case '-':
                case '+':
                    // tokenLength is at least 1 here because the first character is appended
                    // before the loop, so the look-back stays inside the buffer; "1e-5" therefore
                    // stays one token.
                    if (token[tokenLength - 1] == 'e' || token[tokenLength - 1] == 'E') {
                        break;
                    }
                    // drop through
                case ',':
                case 0x9:   // TAB
                case 0x20:  // SPACE
                case 0xD:   // CARRIAGE RETURN
                case 0xA:   // LINE FEED
                case 'A':
                case 'a':
                case 'C':
                case 'c':
                case 'S':
                case 's':
                case 'Q':
                case 'q':
                case 'T':
                case 't':
                case 'Z':
                case 'z':
                case 'H':
                case 'h':
                case 'V':
                case 'v':
                case 'L':
                case 'l':
                case 'M':
                case 'm':
                    return;
            }

            // The end of input ends the token; current stays -1, so later callers also see the
            // end.
            if (current == -1) {
                return;
            }

            appendToken();
        }
    }

    /**
     * Reads the next token and converts it by mode. "1.5" gives 384 (1.5 * 256) in float mode and
     * throws in decimal mode, where only digits and a leading '-' are accepted.
     */
    private final int parseNumber() throws NumberFormatException, Exception {
        skipToNumber();

        if (decimalMode) {
            return parseIntRadix(token, 0, tokenLength, 10);
        } else {
            return parseFloat(token, 0, tokenLength);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // UTILITY METHODS
    ///////////////////////////////////////////////////////////////////////
    private final void appendToken() {
        // A full buffer doubles, starting from 32, and the filled part is copied across, so a
        // number of any length fits.
        if (tokenLength >= token.length) {   // increase buffer size
            char[] oldToken = token;
            token = new char[oldToken.length * 2];
            for (int i = 0; i < tokenLength; i++) {
                token[i] = oldToken[i];
            }
        }

        // Add the current character to the buffer.
        token[tokenLength++] = (char) current;
    }

    /**
     * Skips spaces, tabs, carriage returns and line feeds only; a comma stops it.
     */
    private final void skipWsp() {
        loop:
        for (; ; ) {
            switch (current) {
                case 0x20:
                case 0x9:
                case 0xD:
                case 0xA:
                    nextChar();
                    break;

                default:
                    break loop;
            }
        }
    }

    /**
     * Skips whitespace, at most one comma, and whitespace after that comma. A second comma stays
     * in current and begins the next token, so "10,,20" fails on the token ",20".
     */
    private final void skipCommaWsp() {
        skipWsp();

        if (current == ',') {
            do {
                nextChar();
                switch (current) {
                    case 0x20:
                    case 0x9:
                    case 0xD:
                    case 0xA:
                        break;
                    default:
                        return;
                }
            } while (true);
        }
    }

    /**
     * end is len rather than input.length, so characters from index len onward are never read.
     */
    private final void setInput(final char[] input, final int len) {
        this.input = input;
        this.pos = 0;
        this.end = len;
    }

    /**
     * pos always indexes the character after current; once it reaches end, current becomes -1 and
     * stays -1 on every later call.
     */
    private final void nextChar() {
        if (pos == end) {
            current = -1;
        } else {
            current = input[pos++];
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // PARSING IMPLEMENTATION
    ///////////////////////////////////////////////////////////////////////

    /**
     * Parses a decimal number from the specified character array into a
     * fixed-point value with 8 fractional bits.
     *
     * @param chars  the array containing the character data.
     * @param offset the offset in <code>chars</code> where parsing starts.
     * @param end    the index in <code>chars</code> where parsing stops.
     */
    private static int parseFloat(char[] chars, int offset, int end
    ) throws NumberFormatException {

        int ch;
        int i = offset;
        // eval holds up to nine significant digits, mantLen counts them, and expAdjust counts how
        // far the decimal point moves: plus one per integer digit dropped, minus one per fraction
        // digit kept. The value is eval times 10 to the power exp + expAdjust.
        int eval = 0;
        int mantLen = 0;
        boolean mantSign = true;
        boolean digitSeen = false;
        int exp = 0;
        int expLen = 0;
        int expAdjust = 0;
        boolean expSign = true;

        // This first read has no end check; the token always holds at least one character, because
        // skipToNumber appends one before looking further.
        ch = chars[i++];
        // '-' records the sign and falls into '+' to read the next character; a token that ends
        // right after the sign gives -1, which the integer-part switch rejects.
        switch (ch) {
            case '-':
                mantSign = false;
            case '+':
                if (i == end)
                    ch = -1;
                else
                    ch = chars[i++];
        }

        intPart:
        {
            intStart:
            switch (ch) {
                //.123
                case '.':
                    // A leading dot skips the integer part; ch stays '.' for the fraction step.
                    break intPart;

                //0*[1-9][0-9]* or 0*(.|e)
                case '0':
                    // Leading zeros are skipped without entering the mantissa. A following
                    // non-zero digit continues in the normal digit loop, a dot or exponent letter
                    // moves on, and anything else, the end included, returns 0, as for "0" or
                    // "-00".
                    digitSeen = true;
                    for (; ; ) {
                        if (i == end)
                            ch = -1;
                        else
                            ch = chars[i++];

                        switch (ch) {
                            case '.':
                            case 'e':
                            case 'E':
                                break intPart;

                            case '0':
                                continue;

                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                break intStart;

                            default:
                                return 0;
                        }
                    }

                //[1-9][0-9]*
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;

                default:
                    // A token that starts with neither a digit nor a dot, such as ",20" or a
                    // command letter, is rejected here.
                    throw new NumberFormatException();
            }

            digitSeen = true;

            loop2:
            for (; ; ) {
                // Only the first 9 digits are kept, the rest scale the exponent.
                if (mantLen < 9) {
                    mantLen++;
                    eval = eval * 10 + (ch - '0');
                } else
                    expAdjust++;

                if (i == end)
                    ch = -1;
                else
                    ch = chars[i++];

                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;

                    default:
                        break loop2;
                }
            }
        }

        //(0|[1-9][0-9]*)?.[0-9]*
        fraction:
        if (ch == '.') {
            // Reads the character after the dot; ".5" and "1.5" both arrive here, with mantLen 0
            // and 1.
            if (i == end)
                ch = -1;
            else
                ch = chars[i++];

            loop3:
            switch (ch) {
                // .0*[1-9]
                case '0':
                    // Zeros right after the dot need skipping only while no significant digit is
                    // kept, and each lowers expAdjust. ".05" ends with eval 5 and expAdjust -2,
                    // which makeFloat turns into 1280 / 100 = 12.
                    if (mantLen == 0) {
                        for (; ; ) {
                            if (i == end)
                                ch = -1;
                            else
                                ch = chars[i++];

                            expAdjust--;

                            switch (ch) {
                                case '0':
                                    continue;

                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    break loop3;

                                default:
                                    // Only zeros after the dot: ".0" returns 0 at once, while
                                    // "0.0" or "0.0e5" go on with a mantissa of 0, which makeFloat
                                    // also maps to 0.
                                    if (!digitSeen)
                                        return 0;
                                    break fraction;
                            }
                        }
                    }
                    break;

                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;

                case 'e':
                case 'E':
                    // "1.e2" is accepted because a digit came before the dot, while ".e2" throws.
                    if (!digitSeen)
                        throw new NumberFormatException();
                    break fraction;

                default:
                    break fraction;
            }

            loop5:
            for (; ; ) {
                // Fraction digits past the ninth significant one are dropped without touching
                // expAdjust, because they lie below the kept precision.
                if (mantLen < 9) {
                    mantLen++;
                    eval = eval * 10 + (ch - '0');
                    expAdjust--;
                }

                if (i == end)
                    ch = -1;
                else
                    ch = chars[i++];

                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;

                    default:
                        break loop5;
                }
            }
        }

        // e[+-]?[0-9]+
        expPart:
        switch (ch) {
            case 'e':
            case 'E':
                // An 'e' or 'E' must be followed by a digit or a sign and then a digit, so "1e"
                // and "1e-" both throw.
                if (i == end)
                    ch = -1;
                else
                    ch = chars[i++];

                switch (ch) {
                    case '-':
                        expSign = false;
                    case '+':
                        if (i == end)
                            ch = -1;
                        else
                            ch = chars[i++];

                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                break;

                            default:
                                throw new NumberFormatException();
                        }
                        break;

                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;

                    default:
                        throw new NumberFormatException();
                }

                expStart:
                switch (ch) {
                    // skip leading zeros of the exponent
                    case '0':
                        // Leading zeros of the exponent are skipped; if only zeros follow, as in
                        // "1e00", exp stays 0.
                        for (; ; ) {
                            if (i == end)
                                ch = -1;
                            else
                                ch = chars[i++];

                            switch (ch) {
                                case '0':
                                    continue;

                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    break expStart;

                                default:
                                    break expPart;
                            }
                        }

                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;

                    default:
                        break expPart;
                }

                for (; ; ) {
                    // Only the first three exponent digits are accumulated; later digits are read
                    // past.
                    if (expLen < 3) {
                        expLen++;
                        exp = exp * 10 + (ch - '0');
                    }

                    if (i == end)
                        ch = -1;
                    else
                        ch = chars[i++];

                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;

                        default:
                            break expPart;
                    }
                }
        }

        if (!expSign) {
            exp = -exp;
        }

        // "2.5e-1" has eval 25, expAdjust -1 and exp -1, giving -2; makeFloat(25, -2) then yields
        // 6400 / 100 = 64, which is 0.25 * 256.
        exp += expAdjust;

        // The sign goes on last, so makeFloat scales and divides the signed mantissa, and negative
        // values truncate toward zero.
        if (!mantSign)
            eval = -eval;

        return makeFloat(eval, exp);
    }

    // Builds a fixed-point value with 8 fractional bits from mantissa and decimal exponent
    private static final int makeFloat(int mant, int exp) {
        long result = (long) mant * 256;

        // Exponents below -125 and a zero mantissa give 0; exponents above 128 saturate according
        // to the mantissa's sign.
        if (exp < -125 || mant == 0) {
            return 0;
        }

        if (exp > 128) {
            return (mant > 0) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        }

        // With no exponent the scaled mantissa is the answer: "3" gives 768.
        if (exp == 0) {
            return (int) (result);
        } else if (result >= (1L << 26)) {
            result++;
        }
        // Positive exponents multiply and negative ones divide, and integer division truncates.
        // "2e1" gives 512 * 10 = 5120, which is 20 * 256. A product past the int range saturates,
        // as the cast from double does.
        if (exp > 0) {
            return (int) ((double) result * powerOfTen(exp));
        } else {
            // Long division truncates toward zero: "0.3" gives 768 / 10 = 76 and "-1.5" gives
            // -3840 / 10 = -384.
            return (int) (result / powerOfTen(-exp));
        }
    }

    /**
     * Caps the index at 10, whose entry is Integer.MAX_VALUE, so exponents from -125 to -10 divide
     * by it and those from 10 to 128 multiply by it. makeFloat passes only positive values here.
     */
    private static final int powerOfTen(int p) {
        if (p > 10) {
            p = 10;
        }
        return POWERS_OF_TEN[p];
    }

    /**
     * Parses the integer held in the specified character array
     * according to the given <code>radix</code>.
     *
     * @param buf   the character values to be parsed.
     * @param start where to begin parsing.
     * @param len   number of characters to parse.
     * @param radix the radix to use when parsing the number.
     */
    private static int parseIntRadix(char[] buf, int start, int len, int radix
    ) throws NumberFormatException {
        // len is used as an end index, not a count from start; the two agree because parseNumber
        // passes start 0.
        int result = 0;
        boolean negative = false;
        if (len > 0) {
            int limit;
            int multmin;
            int digit2;
            // Only '-' counts as a sign; '+', '.' and any other non-digit make Character.digit
            // return -1 and throw.
            if (buf[start] == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                start++;
            } else {
                limit = -Integer.MAX_VALUE;
            }
            // multmin is the most negative value that can still be multiplied by radix without
            // passing limit.
            multmin = limit / radix;
            if (start < len) {
                if ((digit2 = Character.digit(buf[start++],
                        radix)) < 0) {
                    throw new NumberFormatException();
                } else {
                    result = -digit2;
                }
            }
            while (start < len) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                if ((digit2 = Character.digit(buf[start++],
                        radix)) < 0) {
                    throw new NumberFormatException();
                }
                if (result < multmin) {
                    throw new NumberFormatException();
                }
                int tmp;
                // "2147483648" reaches -214748364 after nine digits and passes the multmin test,
                // but -2147483640 is below limit + 8 = -2147483639, so it throws; "-2147483648"
                // passes because its limit is Integer.MIN_VALUE.
                if ((tmp = result * radix) < limit + digit2) {
                    throw new NumberFormatException();
                }
                result = tmp - digit2;
            }
            if (negative) {
                // start is 1 only when the token is a lone "-", since any digit would have
                // advanced it; "-5" leaves start at 2 and returns -5.
                if (start > 1) {
                    return result;
                } else {  // Only got "-"
                    throw new NumberFormatException();
                }
            } else {
                // "42" builds -4 and then -42, and the negation here gives 42.
                return -result;
            }
        } else {
            // An empty range throws; parseNumber never passes one, because skipToNumber always
            // stores at least one character.
            throw new NumberFormatException();
        }
    }
}
