/*
 * Scan-converts a path into spans of a PixelBuffer, with one pass for the fill and one for the
 * stroke. rasterize clamps the work area to where clipBounds meets dirtyBounds, has RunState turn
 * the path into edge lists, and sweepEdges walks those lists row by row through a sorted
 * active-edge table. Without antialiasing each span is written at once, with edge alpha taken from
 * the two mask tables. With antialiasing, rows are four times denser, coverage is counted in a
 * linked list of pooled SpanNodes, and flushRuns turns every four sub-rows into one pixel row.
 * setBuffer must run before rasterize, because the buckets and target buffer come from it.
 */
package unnamed;

public final class Rasterizer {

    public int lineCap;
    public int lineJoin;
    public int miterLimit;
    public int strokeWidth;
    /**
     * Both clipBounds and dirtyBounds must be set before rasterize.
     */
    public Rect clipBounds;
    public Rect dirtyBounds;
    public Rect clampedBounds;
    public AffineMatrix scale;
    public AffineMatrix fixedMatrix;
    /**
     * Same area as clampedBounds in scanline units: equal to it, or four times it when
     * antialiasing.
     */
    private Rect pixelBounds;
    private int bucketCount;
    private int currentRow;
    /**
     * Edges that cross the current row, sorted by pixelX. The array grows by 256 slots and
     * resetActiveEdges cuts it back to 512.
     */
    private ScanEdge[] activeEdges;
    private int activeCount;
    public int fillRule;
    /**
     * Coverage runs for the pixel row being built while antialiasing. runHead covers the whole row
     * width, and lastRun is where addRun resumes.
     */
    private SpanNode runHead;
    private SpanNode lastRun;
    public AffineMatrix clipScale;
    public boolean antialias;
    /**
     * Preallocated nodes handed out by newRun. runPoolUsed counts those in use and goes back to 0
     * after each pixel row.
     */
    private SpanNode[] runPool;
    private static final int RUN_CACHE_EXPAND_STEP = 128;
    private static final int RUN_CACHE_INITIAL_SIZE = 512;
    private int runPoolSize;
    private int runPoolUsed;
    /**
     * RIGHT_MASKS[i] is 0xff shifted right by i, and LEFT_MASKS[i] is 0xff shifted left by 7 - i
     * within eight bits. Both are indexed by an edge's position in eighths of a pixel.
     */
    private static final int[] RIGHT_MASKS = {0xff, 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01};
    private static final int[] LEFT_MASKS = {0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff};
    public GradientShader fillPaint;
    public GradientShader strokePaint;
    public GradientShader currentPaint;
    /**
     * Paint of the pass in progress. Its mode field also holds the running crossing count along
     * the row.
     */
    private GradientShader activePaint;
    private RunState runState = new RunState();
    public int[] dashPattern;
    public boolean antialiasFlag;
    public int dashOffset;
    private PixelBuffer spanBuffer;
    /**
     * Head edge of each row's bucket, chained through ScanEdge.previous.
     */
    private ScanEdge[] edgeBuckets;
    private static final int CACHED_COUNT_STEP = 256;

    private static final int ACTIVE_CACHED_COUNT_RESET = 512;

    public Rasterizer() {
        runState.init();
        activePaint = null;
        activeCount = ACTIVE_CACHED_COUNT_RESET;
        activeEdges = new ScanEdge[activeCount];
        clampedBounds = new Rect();
        pixelBounds = new Rect();
        this.fixedMatrix = new AffineMatrix();
        // 0x40000 is four times 65536, matching the four sub-rows and sub-columns used when
        // antialiasing.
        fixedMatrix.scaleY = 0x40000;
        fixedMatrix.scaleX = 0x40000;
        currentPaint = new GradientShader(0xffffffff);
        initRunPool();
    }

    public final void setBuffer(PixelBuffer buffer) {
        this.spanBuffer = buffer;
        // 4 * height + 1 slots cover bucketCount even at antialiased density, where
        // pixelBounds.bottom can reach 4 * height.
        this.edgeBuckets = new ScanEdge[4 * buffer.height + 1];
    }

    public final int[] getPixels() {
        return this.spanBuffer.pixels;
    }

    public final void fillBounds(Rect r) {
        if (r.isEmpty() || this.spanBuffer == null) {
            return;
        }
        // Skipped for an empty rectangle or before setBuffer has been called.
        this.spanBuffer.fillRect(currentPaint.tileMode, r);
    }

    public final void rasterize(Path path) {
        if (!clipBounds.intersects(dirtyBounds)) {
            return;
        }
        clampedBounds = dirtyBounds.intersect(clipBounds);
        // The area grows by 2 pixels on each side and is then clamped to the buffer. For example,
        // clip (0,0,40,40) and dirty (10,10,50,50) on a 40-pixel-wide buffer intersect to
        // (10,10,40,40), grow to (8,8,42,42), and right is clamped back to 40.
        clampedBounds.left -= 0x2;
        clampedBounds.right += 0x2;
        clampedBounds.top -= 0x2;
        clampedBounds.bottom += 0x2;
        clampedBounds.left = MathUtil.max(clampedBounds.left, 0);
        clampedBounds.right = MathUtil.min(clampedBounds.right, spanBuffer.width);
        clampedBounds.top = MathUtil.max(clampedBounds.top, 0);
        clampedBounds.bottom = MathUtil.min(clampedBounds.bottom, spanBuffer.height);
        // clipScale copies the matrix before the antialias scale is concatenated onto scale. The
        // paints are configured with this copy, while the path is added with the scaled matrix.
        clipScale = new AffineMatrix(scale);
        if (antialias) {
            // 4x sub-pixel resolution in both directions
            pixelBounds.left = clampedBounds.left << 2;
            pixelBounds.right = clampedBounds.right << 2;
            pixelBounds.top = clampedBounds.top << 2;
            pixelBounds.bottom = clampedBounds.bottom << 2;
            scale.concatenate(fixedMatrix);
        } else {
            pixelBounds.left = clampedBounds.left;
            pixelBounds.right = clampedBounds.right;
            pixelBounds.top = clampedBounds.top;
            pixelBounds.bottom = clampedBounds.bottom;
        }
        // The extra bucket holds edges that start exactly on the bottom row.
        bucketCount = pixelBounds.bottom - pixelBounds.top + 1;
        runState.fillEdges = null;
        runState.strokeEdges = null;
        runState.reset();
        runState.addPath(path, scale);
        // The fill edges are dropped after their sweep, so the stroke pass starts from an empty
        // RunState.
        if (fillPaint != GradientShader.EMPTY) {
            activePaint = fillPaint;
            activePaint.configure(clipScale);
            runState.buildFillEdges();
            sweepEdges(runState.fillEdges);
            resetActiveEdges();
            runState.reset();
            runState.fillEdges = null;
        }
        if (strokePaint != GradientShader.EMPTY) {
            // Stroke size comes from strokeWidth. For example, 512 becomes 65536 before the matrix
            // is applied.
            initSpan(runState.strokeSize, strokeWidth, scale);
            runState.lineCap = this.lineCap;
            runState.lineJoin = this.lineJoin;
            runState.miterLimit = this.miterLimit << 8;
            runState.dashPattern = scaleDashPattern();
            runState.dashOffset = scaleDashOffset();
            // Stroke edges are swept with the winding rule, and fillRule keeps the value 1 after
            // this call.
            fillRule = 1;
            activePaint = strokePaint;
            activePaint.configure(clipScale);
            runState.buildStrokeEdges();
            sweepEdges(runState.strokeEdges);
            resetActiveEdges();
            runState.reset();
            runState.strokeEdges = null;
        }
    }

    /**
     * Writes the same distance to both coordinates of out. Zero strength gives (0, 0) without
     * consulting the matrix.
     */
    public static void initSpan(Point out, int strength, AffineMatrix scale) {
        out.y = 0;
        out.x = 0;
        int scaled;
        if ((scaled = strength << 7) == 0) {
            return;
        }
        int dist = scale.skewMetric(scaled);
        out.y = dist;
        out.x = dist;
    }

    /**
     * Zero dashOffset returns 0. Positive results below 65536 are raised to 65536, so a thin but
     * nonzero width never falls under one unit.
     */
    private int scaleDashOffset() {
        int sw;
        if ((sw = this.dashOffset << 8) == 0) {
            return sw;
        }
        int r;
        if ((r = this.scale.skewMetric(sw)) > 0 && r < 65536) {
            r = 65536;
        }
        return r;
    }

    /**
     * Returns null when there is no dash pattern. The values are scaled on a copy, with the same lower
     * bound of 65536 for positive values.
     */
    private int[] scaleDashPattern() {
        if (this.dashPattern == null) {
            return null;
        }
        int n;
        int[] scaled = new int[n = this.dashPattern.length];
        System.arraycopy(this.dashPattern, 0, scaled, 0, n);
        for (int i = 0; i < n; i++) {
            int v;
            if ((v = scaled[i] << 8) != 0) {
                v = this.scale.skewMetric(v);
            }
            if (v > 0 && v < 65536) {
                v = 65536;
            }
            scaled[i] = v;
        }
        return scaled;
    }

    /**
     * Each row first adds the edges that start there to the active table, then restores its order
     * by pixelX. It then pairs crossings into spans and keeps only the edges that continue below
     * the row.
     */
    private final void sweepEdges(ScanEdge edgeList) {
        ScanEdge insertEdge;

        GradientShader topPaint;
        ScanEdge topEdge;

        ScanEdge edge;
        ScanEdge nextEdge;

        int removeList;
        int aaX;
        int applyOffset = 0;

        boolean resortFlag;
        for (int i = this.bucketCount; --i >= 0;) {
            if (this.edgeBuckets[i] != null) {
                this.edgeBuckets[i] = null;
            }
        }
        topPaint = null;
        topEdge = null;
        // bucket the edges by their starting row
        for (edge = edgeList; edge != null; edge = nextEdge) {
            nextEdge = edge.next;
            // Edges entirely outside the area vertically are skipped. An edge starting above the
            // top goes into bucket 0 so that it is active from the first row.
            if (edge.y1 > this.pixelBounds.bottom || edge.y2 <= this.pixelBounds.top) {
                continue;
            }
            int yBin;
            if ((yBin = edge.y1 - this.pixelBounds.top) < 0) {
                yBin = 0;
            }
            edge.previous = this.edgeBuckets[yBin];
            this.edgeBuckets[yBin] = edge;
        }
        // offsetX points at the buffer row of clampedBounds.top and moves down one buffer row per
        // pixel row.
        this.spanBuffer.offsetX = this.spanBuffer.width * this.clampedBounds.top;
        for (this.currentRow = this.pixelBounds.top; this.currentRow < this.pixelBounds.bottom;
                this.currentRow++) {
            edge = this.edgeBuckets[this.currentRow - this.pixelBounds.top];
            while (edge != null) {
                edge.initForScanline(this.currentRow);
                // applyOffset counts the active edges.
                if (applyOffset == this.activeCount) {
                    this.activeCount += CACHED_COUNT_STEP;
                    ScanEdge[] grownEdges = new ScanEdge[this.activeCount];
                    System.arraycopy(this.activeEdges, 0, grownEdges, 0, applyOffset);
                    this.activeEdges = grownEdges;
                }
                insertEdge = edge;
                int ii;
                // Insertion keeps the table ordered by pixelX, and a new edge goes before existing
                // edges with an equal pixelX.
                for (ii = applyOffset; ii != 0 && this.activeEdges[ii - 1].pixelX >= insertEdge.pixelX; ii--) {
                    this.activeEdges[ii] = this.activeEdges[ii - 1];
                }
                this.activeEdges[ii] = insertEdge;
                applyOffset++;
                edge = edge.previous;
            }
            // Edges kept from the previous row have advanced their x, so a bubble sort restores
            // the order. It stops at the first pass with no swap, which makes it quick when the
            // order barely changed.
            int pass = applyOffset;
            while (--pass >= 0) {
                resortFlag = false;
                for (int i = 0; i < pass; i++) {
                    if (this.activeEdges[i].pixelX > this.activeEdges[i + 1].pixelX) {
                        insertEdge = this.activeEdges[i];
                        this.activeEdges[i] = this.activeEdges[i + 1];
                        this.activeEdges[i + 1] = insertEdge;
                        resortFlag = true;
                    }
                }
                if (!resortFlag) {
                    break;
                }
            }
            // A new pixel row starts with one run of weight 0 across the full width. lastRun
            // rewinds to the head each sub-row because spans arrive left to right.
            if (this.antialias) {
                if (this.runHead == null) {
                    this.runHead = newRun();
                    this.runHead.from = this.pixelBounds.left;
                    this.runHead.to = this.pixelBounds.right;
                }
                this.lastRun = this.runHead;
            }
            removeList = 0;
            for (int i = 0; i < applyOffset; i++) {
                edge = this.activeEdges[i];
                // fillRule 2 toggles mode between 0 and 1 at each crossing, so spans lie between
                // odd and even crossings. For crossings at x 3, 7, 9 and 12, the spans are 3 to 7
                // and 9 to 12.
                if (this.fillRule == 2) {
                    if (activePaint.mode != 0) {
                        activePaint.mode = 0;
                        if (activePaint == topPaint) {
                            if (this.antialias) {
                                addRun(topEdge.pixelX, edge.pixelX);
                            } else {
                                emitEdgeSpan(topEdge, edge, this.currentRow);
                            }
                            topPaint = null;
                            topEdge = edge;
                        }
                    } else {
                        activePaint.mode = 1;
                        if (topPaint == null) {
                            topPaint = activePaint;
                            topEdge = edge;
                        }
                    }
                } else if (activePaint.mode == 0) {
                    activePaint.mode += edge.direction;
                    if (topPaint == null) {
                        topPaint = activePaint;
                        topEdge = edge;
                    }
                } else {
                    activePaint.mode += edge.direction;
                    if (activePaint.mode == 0 && activePaint == topPaint) {
                        if (this.antialias) {
                            addRun(topEdge.pixelX, edge.pixelX);
                        } else {
                            emitEdgeSpan(topEdge, edge, this.currentRow);
                        }
                        topPaint = null;
                        topEdge = edge;
                    }
                }
                // Edges that reach past the next row advance and are packed to the front of the
                // table. The rest are dropped.
                if (edge.y2 > this.currentRow + 1) {
                    edge.advance();
                    this.activeEdges[removeList++] = edge;
                }
            }
            applyOffset = removeList;
            if (this.antialias) {
                // every fourth sub-row completes one pixel row
                if ((this.currentRow & 0x3) == 3) {
                    aaX = this.currentRow >> 2;
                    flushRuns(aaX);
                    resetRunPool();
                    this.spanBuffer.offsetX += this.spanBuffer.width;
                }
            } else {
                this.spanBuffer.offsetX += this.spanBuffer.width;
            }
        }
    }

    /**
     * Weight counts how many of the four sub-rows covered a run, and from and to are in quarter
     * pixels. Pixels fully inside a run get weight * 255 / 4 as alpha; for example, weight 2 gives
     * (2 * 255 << 16) >> 18 = 127. Partly covered edge pixels collect covered quarters times
     * rawAlpha in accumulated, which is emitted once per pixel as spanStart moves on.
     */
    private final void flushRuns(int aaY) {
        int rawAlpha;
        int alpha2;
        int accumulated;

        int x1;

        int x2;
        int spanStart;
        SpanNode currentNode;

        accumulated = 0;
        spanStart = 0x8000000;
        currentNode = this.runHead;
        while (true) {
            if (currentNode.weight > 0) {
                // Neighbouring runs that all have weight 4 are merged into one solid span.
                if (currentNode.weight == 0x4) {
                    while (true) {
                        SpanNode consumeNode;
                        if ((consumeNode = currentNode.next) == null || consumeNode.weight < 0x4) {
                            break;
                        }
                        currentNode.to = consumeNode.to;
                        currentNode.next = consumeNode.next;
                    }
                }
                x1 = currentNode.from >> 2;
                alpha2 = currentNode.from & 0x3;
                x2 = currentNode.to >> 2;
                int tailWidth = currentNode.to & 0x3;
                rawAlpha = currentNode.weight * 0xff << 16;
                // A run that starts and ends inside one pixel only adds to that pixel's sum.
                if (x1 == x2) {
                    if (spanStart != x1) {
                        if (accumulated > 0) {
                            // Shifting the sum right by 20 gives alpha. A pixel covered with
                            // weight 4 in all four quarter columns sums to 16 * 255 << 16, which
                            // gives 255.
                            emitSpan(accumulated >> 20 & 0xff, spanStart, spanStart + 1, aaY);
                            accumulated = 0;
                        }
                        spanStart = x1;
                    }
                    accumulated += (tailWidth - alpha2) * rawAlpha;
                } else {
                    if (alpha2 > 0) {
                        if (spanStart != x1) {
                            if (accumulated > 0) {
                                emitSpan(accumulated >> 20 & 0xff, spanStart, spanStart + 1, aaY);
                                accumulated = 0;
                            }
                            spanStart = x1;
                        }
                        accumulated += (0x4 - alpha2) * rawAlpha;
                        x1++;
                    }
                    if (x1 < x2) {
                        if (currentNode.weight == 4) {
                            emitSpan(0xff, x1, x2, aaY);
                        } else {
                            emitSpan(rawAlpha >> 18 & 0xff, x1, x2, aaY);
                        }
                    }
                    if (tailWidth > 0) {
                        if (spanStart != x2) {
                            if (accumulated > 0) {
                                emitSpan(accumulated >> 20 & 0xff, spanStart, spanStart + 1, aaY);
                                accumulated = 0;
                            }
                            spanStart = x2;
                        }
                        accumulated += tailWidth * rawAlpha;
                    }
                }
            }
            if (currentNode.next == null) {
                break;
            }
            currentNode = currentNode.next;

        }
        // The nodes belong to the pool, so the list is dropped before the caller resets the pool.
        this.runHead = null;
        if (accumulated > 0) {
            emitSpan(accumulated >> 20 & 0xff, spanStart, spanStart + 1, aaY);
        }
    }

    /**
     * Adds one sub-row of coverage over [from, to) in quarter pixels. Starting at lastRun, it
     * splits runs at from and to so that only the span's runs change, raises each of their weights
     * by one, and leaves lastRun at the first run after the span. If lastRun is null or starts at
     * or after to, nothing is recorded.
     */
    private final void addRun(int from, int to) {
        SpanNode currentRun;
        if ((currentRun = this.lastRun) != null && currentRun.from < to) {
            while (currentRun.to < from) {
                if ((currentRun = currentRun.next) == null) {
                    this.lastRun = null;
                    return;
                }
            }
            if (currentRun.from < from) {
                currentRun = splitRun(currentRun, from);
            }
            while (currentRun != null && currentRun.from < to) {
                if (currentRun.to > to) {
                    this.lastRun = splitRun(currentRun, to);
                    currentRun.weight++;
                    return;
                }
                currentRun.weight++;
                currentRun = currentRun.next;
            }
            this.lastRun = currentRun;
        }
    }

    /**
     * The new right part takes the weight and the next link of the run, and it is returned.
     */
    private final SpanNode splitRun(SpanNode run, int splitX) {
        SpanNode added;
        (added = newRun()).from = splitX;
        added.to = run.to;
        added.weight = run.weight;
        added.next = run.next;
        run.to = splitX;
        run.next = added;
        return added;
    }

    /**
     * Clamps the span to clampedBounds horizontally before writing it with the active paint.
     */
    private final void emitSpan(int alpha, int x1, int x2, int aaY) {
        if (x1 < this.clampedBounds.left) {
            x1 = this.clampedBounds.left;
        }
        if (x2 > this.clampedBounds.right) {
            x2 = this.clampedBounds.right;
        }
        this.spanBuffer.drawSprite(activePaint, alpha, x1, x2, aaY);
    }

    /**
     * The two edge pixels take alpha from the mask tables, indexed by the low three bits of
     * (fixedX + 32768) >> 13, and the pixels between them get 0xff. When both edges fall in one
     * pixel, the masks are ANDed; for positions 2 and 5 this gives 0x3f & 0xfc = 0x3c.
     */
    private final void emitEdgeSpan(ScanEdge left, ScanEdge right, int aaY) {
        int startX = left.fixedX + 32768 >> 13;
        int endX = right.fixedX + 32768 >> 13;
        int startSub = startX & 0x7;
        int endSub = endX & 0x7;
        int spanStart = left.pixelX;
        int spanEnd;
        if ((spanEnd = right.pixelX) != spanStart) {
            emitSpan(RIGHT_MASKS[startSub], spanStart, spanStart + 1, aaY);
            if (spanEnd > spanStart + 1) {
                emitSpan(0xff, spanStart + 1, spanEnd, aaY);
            }
            emitSpan(LEFT_MASKS[endSub], spanEnd, spanEnd + 1, aaY);
        } else {
            emitSpan(RIGHT_MASKS[startSub] & LEFT_MASKS[endSub], spanStart, spanStart + 1, aaY);
        }
    }

    /**
     * When the pool is full it grows by 128 fresh nodes, and the existing nodes are kept. Each
     * node handed out has weight 0 and no successor.
     */
    private final SpanNode newRun() {
        if (this.runPoolUsed == this.runPoolSize) {
            this.runPoolSize += RUN_CACHE_EXPAND_STEP;
            SpanNode[] grown = new SpanNode[this.runPoolSize];
            System.arraycopy(this.runPool, 0, grown, 0, this.runPoolUsed);

            this.runPool = grown;
            for (int i = this.runPoolUsed; i < this.runPoolSize; i++) {
                this.runPool[i] = new SpanNode();
            }

        }
        SpanNode run;
        (run = this.runPool[this.runPoolUsed++]).weight = 0;
        run.next = null;
        return run;
    }

    private final void initRunPool() {
        this.runPoolSize = RUN_CACHE_INITIAL_SIZE;
        this.runPool = new SpanNode[this.runPoolSize];
        for (int i = 0; i < this.runPoolSize; i++) {
            this.runPool[i] = new SpanNode();
        }

        this.runPoolUsed = 0;
    }

    private final void resetRunPool() {
        // Runs after each pixel row. If the pool has grown past 640 nodes, it is cut back to its
        // first 512 and the old size is printed.
        if (this.runPoolSize - RUN_CACHE_INITIAL_SIZE > RUN_CACHE_EXPAND_STEP) {
            System.out.println("resetRunCache() " + this.runPoolSize);
            this.runPoolSize = RUN_CACHE_INITIAL_SIZE;
            SpanNode[] runs = new SpanNode[this.runPoolSize];
            System.arraycopy(this.runPool, 0, runs, 0, this.runPoolSize);
            this.runPool = runs;
        }
        this.runPoolUsed = 0;
    }

    /**
     * Once the table has grown past 768 slots it is replaced by an empty one of 512, and its old
     * contents are not kept.
     */
    private final void resetActiveEdges() {
        if (this.activeCount - ACTIVE_CACHED_COUNT_RESET > CACHED_COUNT_STEP) {
            System.out.println("resetActiveEdges() " + this.activeCount);
            this.activeCount = ACTIVE_CACHED_COUNT_RESET;
            this.activeEdges = new ScanEdge[this.activeCount];
        }

    }

}
