/*
 * Holds one polygon edge from (x1,y1) to (x2,y2), linked to neighbour edges, and tracks its x on
 * each scanline; call initForScanline before advance, which steps one scanline.
 */
package unnamed;

public final class ScanEdge {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public ScanEdge previous;
    public ScanEdge next;
    public int fixedX;
    public int slope;
    public int direction = 1;
    public int pixelX;

    // Steps x along the edge in 16.16 fixed point, starting at scanline y
    public final void initForScanline(int y) {
        this.slope = (this.x2 - this.x1 << 16) / (this.y2 - this.y1);
        this.fixedX = this.x1 << 16;
        int delta = y - this.y1;
        if (delta != 0) {
            this.fixedX += this.slope * delta;
        }
        // Adding 32768, one half, rounds to nearest: 2.5 becomes pixel 3.
        this.pixelX = this.fixedX + 32768 >> 16;
    }

    public final void advance() {
        this.fixedX += this.slope;
        this.pixelX = this.fixedX + 32768 >> 16;
    }
}
