/*
 * Holds an ordered, growable list of child nodes and forwards drawing and bounds queries to them.
 * applyState first lets each child apply its state to the widget. Then, when clipping is set, it
 * strokes the outline of the children's combined dirty rectangle through the widget's rasterizer.
 * getDirtyRect and computeClip each build the union of the children's rectangles, skipping null
 * slots and children that return null.
 */
package unnamed;

public class ContainerNode extends StyleChain {

    /**
     * Starts with room for 4 children and doubles when full. Only the first childCount slots are
     * in use.
     */
    public StyleChain[] children = new StyleChain[4];
    public int childCount;
    public boolean clipping;

    /**
     * An index of -1 appends, and any other value outside 0..childCount is ignored without
     * inserting. For example, inserting X at index 1 into [A, B, C] shifts B and C right, giving
     * [A, X, B, C].
     */
    public final void insertChild(StyleChain item, int index) {
        if (index > childCount || (index < 0 && index != -1)) {
            return;
        }
        if (childCount == this.children.length) {
            StyleChain[] grownArray = new StyleChain[childCount * 2];
            System.arraycopy(this.children, 0, grownArray, 0, this.childCount);
            this.children = grownArray;
        }
        if (index == -1 || index == childCount) {
            this.children[this.childCount++] = item;
        } else {
            System.arraycopy(this.children, index, this.children, index + 1, this.childCount - index);
            this.children[index] = item;
            this.childCount++;
        }
        item.parent = this;
    }

    public void applyState(Widget widget) {
        // Nothing is drawn when there are no children or when visible is off.
        if (childCount == 0 || !visible) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            StyleChain child = children[i];
            if (child != null) {
                child.applyState(widget);
            }
        }
        if (this.clipping) {
            Path clipPath;
            Rasterizer rasterizer;
            GradientShader shader;
            // The outline uses a fresh matrix and the union rectangle with each side shifted left
            // by 8 bits into path coordinates. An empty union draws nothing.
            cachedMatrix = new AffineMatrix();
            dirtyRect = getDirtyRect();
            if (dirtyRect == null || dirtyRect.isEmpty()) {
                return;
            }
            clipPath = Path.rectangle(dirtyRect.left << 8, dirtyRect.top << 8,
                    dirtyRect.right << 8, dirtyRect.bottom << 8);
            rasterizer = widget.rasterizer;
            // Antialiasing follows the widget's needsRedraw flag, or else this node's dirty flag.
            // Only the part that meets the widget's dirty rectangle is drawn.
            rasterizer.antialias = widget.needsRedraw ? true : dirty;
            rasterizer.dirtyBounds = widget.dirtyRect;
            shader = new GradientShader(0xa40000ff);
            rasterizer.scale = cachedMatrix;
            rasterizer.clipBounds = dirtyRect;
            // The rectangle is only stroked, with width 512 and this shader, and is not filled.
            rasterizer.fillRule = 2;
            rasterizer.fillPaint = GradientShader.EMPTY;
            rasterizer.strokePaint = shader;
            rasterizer.strokeWidth = 512;
            rasterizer.rasterize(clipPath);
        }
    }

    /**
     * Also stores the union in this node's dirtyRect, replacing any earlier value.
     */
    public final Rect getDirtyRect() {
        dirtyRect = new Rect();
        for (int i = 0; i < childCount; i++) {
            StyleChain child = children[i];
            Rect childBox;
            if (child != null) {
                if ((childBox = child.getDirtyRect()) != null) {
                    dirtyRect.union(childBox);
                }
            }
        }
        return dirtyRect;
    }

    public final Rect computeClip(Widget widget) {
        Rect clip = new Rect();
        for (int i = 0; i < childCount; i++) {
            StyleChain child = children[i];
            Rect childClip;
            if (child != null) {
                if ((childClip = child.computeClip(widget)) != null) {
                    clip.union(childClip);
                }
            }
        }
        return clip;
    }

}
