package unnamed;

/**
 * Default styling with standard stroke width, black foreground,
 * Helvetica font and identity transform.
 */
public final class DefaultStyle extends ContainerNode {

    public DefaultStyle() {
        this.strokeWidth = 2;
        this.foreground = new GradientShader(0xFF000000);
        this.background = GradientShader.EMPTY;
        this.tileWidth = 256;
        this.tileHeight = 1;
        this.gridWidth = 1;
        this.gridHeight = 1024;
        this.zoom = 1;
        this.font = FontDescriptor.lookup("Helvetica");
        this.fontSize = 3072;
        this.matrix = new AffineMatrix();
    }

}
