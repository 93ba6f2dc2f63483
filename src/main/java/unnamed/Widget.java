/*
 * Base for drawable widgets that render into a pixel buffer through a rasterizer. applyState sets
 * the size and the buffer. updateTransform fits a target area into the widget and, when the fit
 * changes, marks the whole widget dirty through bounds. refresh turns bounds into a clipped dirty
 * rectangle, clears bounds, fills that area and reapplies the style chain, then calls
 * performUpdate when canUpdate allows. Subclasses decide when an update is possible and what it
 * does.
 */
package unnamed;

public abstract class Widget {
    public int width;
    public int height;
    public Rasterizer rasterizer;
    public AffineMatrix transform;
    public Rect bounds;
    public Rect dirtyRect;
    public boolean needsRedraw;
    public StyleChain root;


    public Widget() {
        this.rasterizer = new Rasterizer();
        this.bounds = new Rect();
        this.dirtyRect = new Rect();
        this.transform = new AffineMatrix();
    }

    public final void applyState(PixelBuffer state) {
        this.width = state.width;
        this.height = state.height;
        this.rasterizer.setBuffer(state);
    }

    public final int[] getPixels() {
        return this.rasterizer.getPixels();
    }

    /**
     * Covers the whole widget, so the next refresh redraws everything.
     */
    public final void resetBounds() {
        Rect r1 = this.bounds;
        this.bounds.top = 0;
        r1.left = 0;
        this.bounds.right = this.width;
        this.bounds.bottom = this.height;
    }

    public final void tryUpdate() {
        if (this.canUpdate()) {
            this.performUpdate();
        }
    }

    /**
     * Nothing happens with empty bounds or when canUpdate is false, and bounds then stay as they
     * are for a later call.
     */
    public final void refresh() {
        if (this.bounds.isEmpty()) {
            return;
        }
        if (!this.canUpdate()) {
            return;
        }
        boolean updated = this.computeDirty(true);
        if (updated) {
            this.tryUpdate();
        }
    }

    public abstract boolean canUpdate();

    public abstract void performUpdate();

    // Fits the target area into the widget with one common scale, centred
    public final void updateTransform(Rect target, boolean fill) {
        int screenCenterX;
        // Screen extents are shifted left by 8, so they are in 1/256-pixel units; each extent is
        // raised to at least 16, so nothing below 16 reaches divFixed.
        Rect screen = new Rect(0, 0, this.width << 8, this.height << 8);
        AffineMatrix xform = new AffineMatrix();
        xform.scaleX = MathUtil.divFixed(
        MathUtil.max(
        screen.right - screen.left, 16), 
        MathUtil.max(
        target.right - target.left, 16));
        xform.scaleY = MathUtil.divFixed(MathUtil.max(screen.bottom - screen.top, 16), MathUtil.max(target.bottom - target.top, 16));
        // Using the smaller scale for both axes keeps the target's proportions.
        xform.scaleX = xform.scaleY = MathUtil.min(xform.scaleX, xform.scaleY);
        int targetCenterX = (target.left + target.right) / 2;
        screenCenterX = (screen.left + screen.right) / 2;
        int targetCenterY = (target.top + target.bottom) / 2;
        int screenCenterY = (screen.top + screen.bottom) / 2;
        xform.translateX = screenCenterX - MathUtil.mulFixed(targetCenterX, xform.scaleX);
        // scaleX serves for y too because both scales are equal after the min.
        xform.translateY = screenCenterY - MathUtil.mulFixed(targetCenterY, xform.scaleX);
        // Only a changed transform resets bounds to the full widget.
        if (xform.scaleX != this.transform.scaleX || xform.shearY != this.transform.shearY || xform.shearX != this.transform.shearX || xform.scaleY != this.transform.scaleY || xform.translateX != this.transform.translateX || xform.translateY != this.transform.translateY) {
            this.transform = xform;
            this.invalidate();
        }
        if (fill) {
            this.refresh();
        }
    }

    private final boolean computeDirty(boolean tight) {
        if (!tight) {
            this.dirtyRect = new Rect(0, 0, this.width, this.height);
        } else {
            // Grow the bounds by two pixels, clamped to the widget
            this.dirtyRect = new Rect(this.bounds);
            this.dirtyRect.left -= 2;
            this.dirtyRect.right += 2;
            this.dirtyRect.top -= 2;
            this.dirtyRect.bottom += 2;
            // Example: bounds 0..10 in an 8-wide widget give left -2 then 0, and right 12 then 8.
            this.dirtyRect.left = MathUtil.max(this.dirtyRect.left, 0);
            this.dirtyRect.right = MathUtil.min(this.dirtyRect.right, this.width);
            this.dirtyRect.top = MathUtil.max(this.dirtyRect.top, 0);
            this.dirtyRect.bottom = MathUtil.min(this.dirtyRect.bottom, this.height);
            if (this.dirtyRect.left >= this.dirtyRect.right || this.dirtyRect.top >= this.dirtyRect.bottom) {
                this.dirtyRect.setEmpty();
            }
        }
        // Bounds are cleared even when nothing is drawn, so the next refresh covers only new
        // changes.
        this.bounds.setEmpty();
        if (!this.dirtyRect.isEmpty()) {
            // With antialiasing the dirty area spans full rows.
            if (this.rasterizer.antialiasFlag) {
                this.dirtyRect.left = 0;
                this.dirtyRect.right = this.width;
            }
            this.rasterizer.fillBounds(this.dirtyRect);
            if (this.root != null) {
                this.root.applyState(this);
            }
            return true;
        }
        return false;
    }

    private void invalidate() {
        this.resetBounds();
    }

}
