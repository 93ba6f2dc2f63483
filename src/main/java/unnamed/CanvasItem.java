package unnamed;

/**
 * Widget that asks its owning {@link FunctionGraphCanvas} to
 * repaint its dirty rectangle.
 */
public final class CanvasItem extends Widget {

    public FunctionGraphCanvas canvas;

    /** Set false while the canvas initializes and true once its menu has been drawn. */
    public boolean updatesEnabled;

    /** @return true if the back-reference to the owning canvas is set */
    public final boolean canUpdate() {
        return this.canvas != null;
    }

    /**
     * Calls {@code repaintRegion} on the canvas with the dirty
     * rectangle.
     */
    public final void performUpdate() {
        this.canvas.repaintRegion(this.dirtyRect.left,
                this.dirtyRect.top,
                this.dirtyRect.right - this.dirtyRect.left,
                this.dirtyRect.bottom - this.dirtyRect.top);
    }

}
