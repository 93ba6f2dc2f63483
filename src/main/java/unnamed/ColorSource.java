package unnamed;

/**
 * Supplies the colour of one pixel of an image that a shader of type 3 or 4 paints with.
 */
public interface ColorSource {

    /**
     * @param repeat true (type 3) to tile the image, false (type 4) to keep to its edges
     * @return the ARGB colour at x, y
     */
    int sample(int x, int y, boolean repeat);

}
