package unnamed;

public class StyleChain {

    /** Parent style; properties left unset here are taken from it. */
    public ContainerNode parent;
    public int fillRule;
    public GradientShader foreground;
    public GradientShader background;
    public int[] dashPattern;
    public int dashOffset;
    public int strokeWidth;
    public int lineCap;
    public int lineJoin;
    public int miterLimit;
    public AffineMatrix matrix;
    public boolean visible = true;
    public boolean dirty;
    public FontDescriptor font;
    public int fontSize;
    public int textAnchor;
    public Path pen;
    public Rect clipBounds;
    public Rect dirtyRect;

    /** Cached matrix (with the widget transform concatenated) from last applyState() call. */
    public AffineMatrix cachedMatrix;

    public StyleChain() {
        this.matrix = new AffineMatrix();
    }

    /**
     * Rasterizes the pen with all style properties in the chain.
     *
     * <p>Steps: (1) walks the parent chain to build the
     * composite transform matrix, (2) configures the widget's
     * {@link Rasterizer} with clip, stroke width, colors and the
     * other inherited values, (3) calls rasterize(pen) for the actual work.
     *
     * @param widget the node providing local transform and dirty state
     */
    public void applyState(Widget widget) {
        if (Thread.currentThread().isAlive() == false) {
            return;
        }
        final Rasterizer rasterizer = widget.rasterizer;
        this.cachedMatrix = this.collectMatrix();
        this.cachedMatrix.concatenate(widget.transform);
        rasterizer.scale = this.cachedMatrix;
        this.dirtyRect = this.computeClip(widget);
        rasterizer.antialias = (widget.needsRedraw ? true : this.dirty);
        rasterizer.dirtyBounds = widget.dirtyRect;
        rasterizer.clipBounds = this.dirtyRect;
        rasterizer.fillRule = this.getFillRule();
        rasterizer.fillPaint = this.getForeground();
        rasterizer.strokePaint = this.getBackground();
        rasterizer.dashPattern = this.getDashPattern();
        rasterizer.dashOffset = this.getDashOffset();
        rasterizer.strokeWidth = this.getStrokeWidth();
        rasterizer.lineCap = this.getLineCap();
        rasterizer.lineJoin = this.getLineJoin();
        rasterizer.miterLimit = this.getMiterLimit();
        rasterizer.rasterize(this.pen);
    }

    /**
     * Walks the parent chain and concatenates all non-null
     * transform matrices into a single composite.
     *
     * @return a new composite matrix
     */
    public final AffineMatrix collectMatrix() {
        final AffineMatrix result = new AffineMatrix();
        StyleChain node = this;
        while (node != null) {
            if (node.matrix != null) {
                result.concatenate(node.matrix);
            }
            node = node.parent;
        }
        return result;
    }

    /** @return the nearest foreground GradientShader by walking up the parent chain */
    public final GradientShader getForeground() {
        if (this.foreground != null) {
            return this.foreground;
        }
        if (this.parent != null) {
            return this.parent.getForeground();
        }
        return null;
    }

    /** @return the nearest background GradientShader by walking up the parent chain */
    public final GradientShader getBackground() {
        if (this.background != null) {
            return this.background;
        }
        if (this.parent != null) {
            return this.parent.getBackground();
        }
        return null;
    }

    /** @return the nearest fill rule by walking up the parent chain */
    public final int getFillRule() {
        if (this.fillRule != 0) {
            return this.fillRule;
        }
        if (this.parent != null) {
            return this.parent.getFillRule();
        }
        return 0;
    }

    /** @return the nearest strokeWidth by walking up the parent chain */
    public final int getStrokeWidth() {
        if (this.strokeWidth != 0) {
            return this.strokeWidth;
        }
        if (this.parent != null) {
            return this.parent.getStrokeWidth();
        }
        return 0;
    }

    /** @return the nearest lineCap by walking up the parent chain */
    public final int getLineCap() {
        if (this.lineCap != 0) {
            return this.lineCap;
        }
        if (this.parent != null) {
            return this.parent.getLineCap();
        }
        return 0;
    }

    /** @return the nearest lineJoin by walking up the parent chain */
    public final int getLineJoin() {
        if (this.lineJoin != 0) {
            return this.lineJoin;
        }
        if (this.parent != null) {
            return this.parent.getLineJoin();
        }
        return 0;
    }

    /** @return the nearest miterLimit by walking up the parent chain */
    public final int getMiterLimit() {
        if (this.miterLimit != 0) {
            return this.miterLimit;
        }
        if (this.parent != null) {
            return this.parent.getMiterLimit();
        }
        return 0;
    }

    /** @return the nearest textAnchor level by walking up the parent chain */
    public final int getTextAnchor() {
        if (this.textAnchor != 0) {
            return this.textAnchor;
        }
        if (this.parent != null) {
            return this.parent.getTextAnchor();
        }
        return 0;
    }

    /** @return the nearest dash pattern by walking up the parent chain */
    public final int[] getDashPattern() {
        if (this.dashPattern != null) {
            return this.dashPattern;
        }
        if (this.parent != null) {
            return this.parent.getDashPattern();
        }
        return null;
    }

    /** @return the nearest dashOffset value by walking up the parent chain */
    public final int getDashOffset() {
        if (this.dashOffset != 0) {
            return this.dashOffset;
        }
        if (this.parent != null) {
            return this.parent.getDashOffset();
        }
        return 0;
    }

    /** @return the nearest font size by walking up the parent chain */
    public final int getFontSize() {
        if (this.fontSize != 0) {
            return this.fontSize;
        }
        if (this.parent != null) {
            return this.parent.getFontSize();
        }
        return 0;
    }

    /**
     * Sets the font size for text rendering.
     *
     * @param size font size
     */
    public void setFontSize(int size) {
        this.fontSize = size;
    }

    /** @return the nearest FontDescriptor by walking up the parent chain */
    public final FontDescriptor getFont() {
        if (this.font != null) {
            return this.font;
        }
        if (this.parent != null) {
            return this.parent.getFont();
        }
        return null;
    }

    /**
     * Sets the font descriptor for text rendering.
     *
     * @param f the font to use
     */
    public void setFont(FontDescriptor f) {
        this.font = f;
    }

    /** @return the dirty sub-region set during {@link #computeClip} */
    public Rect getDirtyRect() {
        return this.dirtyRect;
    }

    /**
     * Transforms the clip bounds with the composite matrix and grows
     * the result by the extent that the rasterizer's span setup
     * computes for the stroke width.
     *
     * @param widget the node being drawn
     */
    public Rect computeClip(Widget widget) {
        this.dirtyRect = new Rect();
        final Point viewport = new Point();
        final AffineMatrix composite = this.collectMatrix();
        this.dirtyRect = composite.transformBounds(this.clipBounds);
        Rasterizer.initSpan(viewport, this.getStrokeWidth(), composite);
        this.dirtyRect = this.dirtyRect.offset(viewport.x >> 16, viewport.y >> 16);
        return this.dirtyRect;
    }

}
