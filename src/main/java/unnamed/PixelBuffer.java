/*
 * Holds an ARGB raster as one row-major int array of width*height entries and writes into it.
 * fillRect overwrites a rectangle with one color, and drawSprite blends one horizontal span whose
 * colors come from a GradientShader, chosen by the shader's type. For sampled types, pixel
 * coordinates are shifted left by 8 bits before the shader's matrix is applied. A zero pixel is
 * treated as empty by the solid and colorSource cases, which then store the color with the blend
 * alpha as its alpha byte instead of mixing.
 */
package unnamed;

public final class PixelBuffer {

    public int length;
    /**
     * Reused for every shader lookup in drawSprite; the matrix transform writes its result back
     * into this same point.
     */
    private Point scratchPoint = new Point();
    public int width;
    public int height;
    public int[] pixels;
    /**
     * Added to the span's x to form the index into pixels; drawSprite uses no other offset, and y
     * never enters the index.
     */
    public int offsetX;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.length = width * height;
        // Java zero-fills the array, so every pixel starts as 0, which drawSprite treats as an
        // empty destination.
        this.pixels = new int[this.length];
    }

    /**
     * Fills a rectangular region with a solid color.
     *
     * @param color ARGB fill color
     * @param rect target rectangle (coordinates relative to buffer)
     */
    public final void fillRect(int color, Rect rect) {
        // Rows start at top*width, and right and bottom are exclusive. For a 10-wide buffer,
        // Rect(2,1,4,3) fills indices 12, 13, 22 and 23. Nothing is clipped, so the rect must lie
        // inside the buffer. An empty Rect has zero width and height and writes nothing.
        final int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        int offset = rect.top * this.width;
        final int[] px = this.pixels;
        while ((h--) > 0) {
            int x = offset + rect.left;
            int remaining = w;
            while ((remaining--) > 0) {
                px[x++] = color;
            }
            offset += this.width;
        }
    }

    /**
     * Blends one horizontal span of the brush into the buffer.
     *
     * @param brush  shader that supplies the colors
     * @param alpha  alpha blend factor (0-255)
     * @param edge   left x of the span
     * @param x      right x (exclusive) of the span
     * @param y      row of the span
     */
    public final void drawSprite(GradientShader brush, int alpha, int edge, int x, int y) {
        // Span length; when edge is not less than x the loops below write nothing.
        int w = x - edge;
        int offset = edge + this.offsetX;
        switch (brush.type) {
            case 0: {
                // Type 0 is a single solid ARGB color, read from tileMode.
                final int color = brush.tileMode;
                // A translucent color scales the blend alpha: alpha 255 with color alpha 128 gives
                // 255*128>>8 = 127.
                int ca = color >>> 24 & 255;
                if (ca != 255) {
                    alpha = alpha * ca >> 8;
                }
                // Full coverage copies the color as is, alpha byte included.
                if (alpha == 255) {
                    int remaining = w;
                    while ((remaining--) > 0) {
                        this.pixels[offset++] = color;
                    }
                    break;
                }
                // An alpha of 0 leaves the whole span untouched.
                if (alpha != 0) {
                    while (w > 0) {
                        int px;
                        // An empty destination takes the color's RGB with the blend alpha as its
                        // alpha byte, rather than a mix.
                        if ((px = this.pixels[offset]) == 0) {
                            this.pixels[offset] = (alpha << 24) + (color & 0xFFFFFF);
                        } else {
                            int pr = px >> 16 & 255;
                            int pg = px >> 8 & 255;
                            int pb = px & 255;
                            // Each channel moves from the old value toward the color by alpha/256,
                            // and the +128 rounds. For old 0, new 255 and alpha 128 this gives
                            // (255*128+128)>>8 = 128. The stored pixel is always opaque.
                            px = 0xFF000000 +
                                    (pr + (((color >> 16 & 255) - pr) * alpha + 128 >> 8) << 16) +
                                    (pg + (((color >> 8 & 255) - pg) * alpha + 128 >> 8) << 8) +
                                    (pb + (((color & 255) - pb) * alpha + 128 >> 8));
                            this.pixels[offset] = px;
                        }
                        --w;
                        ++offset;
                    }
                }
                break;
            }
            case 1: {
                int tx = 0;
                Point pt = this.scratchPoint;
                this.scratchPoint.y = 0;
                pt.x = 0;
                final int baseAlpha = alpha;
                while ((w--) > 0) {
                    // Restored for each pixel, because each stop color may scale alpha by its own
                    // alpha byte.
                    alpha = baseAlpha;
                    // The pixel (edge+tx, y) goes to 24.8 fixed point and through brush.forward;
                    // colorAt then yields an index into stops.
                    this.scratchPoint.x = edge + tx << 8;
                    this.scratchPoint.y = y << 8;
                    brush.forward.transform(this.scratchPoint);
                    int idx = brush.colorAt(this.scratchPoint.x, this.scratchPoint.y);
                    int color = brush.stops[idx];
                    int ca2 = color >>> 24 & 255;
                    if (ca2 != 255) {
                        alpha = alpha * ca2 >> 8;
                    }
                    // Every position of the span is written here, even at alpha 0 or over an empty
                    // destination, and the mixed result is opaque.
                    if (alpha == 255) {
                        this.pixels[offset] = color;
                    } else {
                        int px2 = this.pixels[offset];
                        int pr = px2 >> 16 & 255;
                        int pg = px2 >> 8 & 255;
                        int pb = px2 & 255;
                        px2 = 0xFF000000 +
                                (pr + (((color >> 16 & 255) - pr) * alpha + 128 >> 8) << 16) +
                                (pg + (((color >> 8 & 255) - pg) * alpha + 128 >> 8) << 8) +
                                (pb + (((color & 255) - pb) * alpha + 128 >> 8));
                        this.pixels[offset] = px2;
                    }
                    ++tx;
                    ++offset;
                }
                break;
            }
            case 2: {
                int tx = 0;
                Point pt = this.scratchPoint;
                this.scratchPoint.y = 0;
                pt.x = 0;
                final int baseAlpha = alpha;
                while ((w--) > 0) {
                    alpha = baseAlpha;
                    this.scratchPoint.x = edge + tx << 8;
                    this.scratchPoint.y = y << 8;
                    brush.forward.transform(this.scratchPoint);
                    // Identical to type 1 except that the stop index comes from positionAt.
                    int idx = brush.positionAt(this.scratchPoint.x, this.scratchPoint.y);
                    int color = brush.stops[idx];
                    int ca3 = color >>> 24 & 255;
                    if (ca3 != 255) {
                        alpha = alpha * ca3 >> 8;
                    }
                    if (alpha == 255) {
                        this.pixels[offset] = color;
                    } else {
                        int px3 = this.pixels[offset];
                        int pr = px3 >> 16 & 255;
                        int pg = px3 >> 8 & 255;
                        int pb = px3 & 255;
                        px3 = 0xFF000000 +
                                (pr + (((color >> 16 & 255) - pr) * alpha + 128 >> 8) << 16) +
                                (pg + (((color >> 8 & 255) - pg) * alpha + 128 >> 8) << 8) +
                                (pb + (((color & 255) - pb) * alpha + 128 >> 8));
                        this.pixels[offset] = px3;
                    }
                    ++tx;
                    ++offset;
                }
                break;
            }
            case 3:
            case 4: {
                int tx = 0;
                Point pt = this.scratchPoint;
                this.scratchPoint.y = 0;
                pt.x = 0;
                // Types 3 and 4 map through brush.rotated and sample colorSource at integer
                // coordinates (the >>8 drops the fraction); the third argument is true only for
                // type 3.
                AffineMatrix inv = brush.rotated;
                final int baseAlpha = alpha;
                while ((w--) > 0) {
                    alpha = baseAlpha;
                    this.scratchPoint.x = edge + tx << 8;
                    this.scratchPoint.y = y << 8;
                    inv.transform(this.scratchPoint);
                    int color = brush.colorSource.sample(this.scratchPoint.x >> 8, this.scratchPoint.y >> 8,
                            brush.type == 3);
                    int ca4 = color >>> 24 & 255;
                    if (ca4 != 255) {
                        alpha = alpha * ca4 >> 8;
                    }
                    if (alpha == 255) {
                        this.pixels[offset] = color;
                        ++tx;
                        ++offset;
                        continue;
                    }
                    // Uses the same zero-alpha skip and empty-destination rule as type 0.
                    if (alpha != 0) {
                        int px4;
                        if ((px4 = this.pixels[offset]) == 0) {
                            this.pixels[offset] = (alpha << 24) + (color & 0xFFFFFF);
                        } else {
                            int pr = px4 >> 16 & 255;
                            int pg = px4 >> 8 & 255;
                            int pb = px4 & 255;
                            px4 = 0xFF000000 +
                                    (pr + (((color >> 16 & 255) - pr) * alpha + 128 >> 8) << 16) +
                                    (pg + (((color >> 8 & 255) - pg) * alpha + 128 >> 8) << 8) +
                                    (pb + (((color & 255) - pb) * alpha + 128 >> 8));
                            this.pixels[offset] = px4;
                        }
                    }
                    ++tx;
                    ++offset;
                }
                break;
            }
            // Any other type draws nothing.
            default:
                break;
        }
    }

}
