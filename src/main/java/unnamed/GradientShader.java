/*
 * Turns a point into a gradient position from 0 to 256, either along an axis between two points or
 * by distance from one point, folding out-of-range positions by the spread mode. configure must
 * run before colorAt, as it alone sets the direction fields colorAt divides by; it also stores
 * inverted transforms in forward or rotated depending on type.
 */
package unnamed;

/**
 * Gradient parameters that map a point to a gradient position in the range 0..256.
 */    
public final class GradientShader {  
  public static final GradientShader EMPTY = new GradientShader(0);
  
  static {
    new GradientShader(0);
    new GradientShader(0);
  }
  
  public int type = 0;
  public ColorSource colorSource;
  public int mode, spreadMode, tileMode;
  public int[] stops;
  public AffineMatrix forward, inverse, rotated;
  public int originX, originY, endX, endY, spreadLimit;
  private int dirX, dirY, dirLength;
  
  public GradientShader(final int boundaryWidth) {
    tileMode = boundaryWidth;
  }
  
  /**
   * Applies the spread mode to a gradient position and clamps the result to 0..256.
   */
  private int clampSpread(final int coord, final int rowIndex) {
    final int mask = 255;
    final int upperBound = 256;

    int adjustedCoord = coord;
    // Beyond ±512, a non-zero spread mode keeps only the low 8 bits, e.g. 700 becomes 188.
    if (!((MathUtil.abs(adjustedCoord) <= 512) || spreadMode == 0)) {
      adjustedCoord &= mask;
    }
    // colorAt passes the position measured back from the end here, which exceeds 256 only before
    // the origin; mode 2 then wraps -40 to 216, mode 1 mirrors it to 40, and mode 0 pins it to 0.
    if (rowIndex > 256) {
      if (spreadMode == 2) {
        adjustedCoord += upperBound;
        if (adjustedCoord < 0) {
          adjustedCoord += upperBound;
        }
      } else if (spreadMode == 1) {
        adjustedCoord = -adjustedCoord;
      } else {
        adjustedCoord = 0;
      }
    }
    // Past the end, mode 2 wraps 300 to 44, mode 1 mirrors it to 212, and mode 0 pins it at 256.
    if (adjustedCoord > 256) {
      if (spreadMode == 2) {
        adjustedCoord -= upperBound;
      } else if (spreadMode == 1) {
        adjustedCoord = 512 - adjustedCoord;
      } else {
        adjustedCoord = upperBound;
      }
    }
    if (adjustedCoord < 0) {
      adjustedCoord = 0;
    }
    if (adjustedCoord > 256) {
      adjustedCoord = 256;
    }
    return adjustedCoord;
  }
  
  /**
   * Gradient position of a point projected onto the axis from origin to end.
   */
  public final int colorAt(final int areaX, final int areaY) {
    final int xToOrigin = (areaX - originX);
    final int yToOrigin = (areaY - originY);
    final int xToEnd = (endX - areaX);
    final int yToEnd = (endY - areaY);
    // The dot product divided twice by the axis length is the fraction along the axis with 65536
    // as 1.0; the shift scales it so the origin gives 0, the midpoint 128 and the end 256.
    final int offset = (MathUtil.mulFixed(xToOrigin, dirX) + MathUtil.mulFixed(yToOrigin, dirY));
    final int remain = (MathUtil.mulFixed(xToEnd, dirX) + MathUtil.mulFixed(yToEnd, dirY));
    final int proj = (MathUtil.divFixed(offset, dirLength));
    final int proj2 = (MathUtil.divFixed(remain, dirLength));
    return clampSpread(MathUtil.divFixed(proj, dirLength) >> 8, MathUtil.divFixed(proj2, dirLength) >> 8);
  }
  
  /**
   * Gradient position from the distance to the origin relative to spreadLimit.
   */
  public final int positionAt(final int v, final int view) {
    // A distance equal to spreadLimit gives 256; the second argument 0 never takes the
    // before-origin branch.
    return clampSpread(MathUtil.divFixed(MathUtil.hypot((v - originX), (view - originY)), spreadLimit) >> 8, 0);
  }
  
  /**
   * Prepares the shader for drawing with the given transform.
   */
  public final void configure(final AffineMatrix o) {
    mode = 0;
    switch (type) {
      default:
        break;
      case 3:
      case 4:
        tileMode = -256;
        rotated = o.invert();
        break;
      case 1:
      case 2:
        forward = new AffineMatrix(o);
        forward.concatenate(inverse);
        forward = forward.invert();
        dirX = (endX - originX);
        dirY = (endY - originY);
        dirLength = MathUtil.hypot(dirX, dirY);
        break;
    }
  }
}
