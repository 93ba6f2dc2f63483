package unnamed;

/**
 * Default styling with standard stroke width, black foreground,
 * Helvetica font and identity transform.
 */
public final class DefaultStyle extends ContainerNode {

    public DefaultStyle() {
        this.fillRule = 2;
        this.foreground = new GradientShader(0xFF000000);
        this.background = GradientShader.EMPTY;
        this.strokeWidth = 256;
        this.lineCap = 1;
        this.lineJoin = 1;
        this.miterLimit = 1024;
        this.textAnchor = 1;
        this.font = FontDescriptor.lookup("Helvetica");
        this.fontSize = 3072;
        this.matrix = new AffineMatrix();
    }

}
