package unnamed;

public final class TextShape extends ContainerNode {
    public Point origin = new Point();

    public char[] text;

    // child shape built from the glyphs of the text;
    // it is inserted into the children of this node
    public MaskedShape shape;

    // font, size and origin the current shape was built from
    public FontDescriptor builtFont;

    public int builtFontSize;

    public int originX, originY;

    public final void applyState(final Widget w) {
        if (!visible) {
            return;
        }

        // The shape is rebuilt lazily when it has been dropped, or when the origin, font or size
        // differ from those it was built with.
        if (shape == null || originX != origin.x || originY != origin.y || builtFont != getFont() || builtFontSize != getFontSize()) {
            rebuildShape();
        }

        super.applyState(w);
    }

    // The shape depends on the origin, font, font size and text,
    // so each of the setters below drops it to force a rebuild.
    public final void setOrigin(final Point point) {
        clearShape();

        origin.x = point.x;
        origin.y = point.y;
    }

    public final void setFont(final FontDescriptor font) {
        clearShape();
        super.setFont(font);
    }

    public final void setFontSize(final int fontSize) {
        clearShape();
        super.setFontSize(fontSize);
    }

    public final void setText(final char[] text, final int start, final int len) {
        clearShape();

        // The given range is copied, so later changes to the caller's array do not affect this
        // node.
        this.text = new char[len];
        System.arraycopy(text, start, this.text, 0, len);
    }

    private void clearShape() {
        shape = null;
    }

    private void rebuildShape() {
        // drop all children before rebuilding
        childCount = 0;

        originX = origin.x;
        originY = origin.y;

        builtFont = getFont();

        builtFontSize = getFontSize();

        // nothing to build for empty text
        if (text == null || text.length == 0) {
            return;
        }

        final char[] characters = text;

        final int len = text.length;

        // This local matrix shadows the origin field and is reused below for the shift by the
        // total advance.
        final AffineMatrix origin = new AffineMatrix();

        origin.setTranslation(originX, originY);

        final AffineMatrix scaleMatrix = new AffineMatrix();

        // scale font units to the font size and flip the y axis
        scaleMatrix.scaleX = (builtFontSize << 8) / builtFont.emSize;
        scaleMatrix.scaleY = -scaleMatrix.scaleX;
        final AffineMatrix matrix = scaleMatrix;

        matrix.concatenate(origin);

        final Path path = new Path(20);

        int advance = 0;
        for (int i = 0; i < len; i++) {
            // The key is a boxed Integer of the char code, so the glyphs map must be keyed by
            // Integer values.
            final Integer code = new Integer(characters[i]);

            Layer glyph = (Layer) builtFont.glyphs.get(code);

            // fall back to the font's default glyph
            if (glyph == null) {
                glyph = builtFont.missingGlyph;
            }

            if (glyph == null) {
                continue;
            }

            if (glyph.path != null) {
                int l = glyph.path.size;
                for (int j = 0; j < l; ++j) {
                    // The accumulated advance offsets each glyph horizontally, and the coordinates
                    // are shifted into 8 fractional bits.
                    path.add((glyph.path.xAt(j) + advance) << 8, glyph.path.yAt(j) << 8, glyph.path.verbAt(j));
                }
            }

            advance += glyph.advance;
        }

        this.shape = new MaskedShape();
        this.shape.textAnchor = 2;

        this.shape.clipBounds = path.bounds();

        // unless the text anchor is 1, shift the text left by its total advance, in the
        // path's units (8 fractional bits)
        if (getTextAnchor() != 1) {
            origin.setTranslation(-(advance << 8), 0);
            matrix.preConcatenate(origin);
        }

        this.shape.setPath(path);

        this.shape.matrix = matrix;
        this.shape.dirty = true;

        insertChild(this.shape, -1);
    }
}
