/*
 * Holds a 2D affine transform with 65536 as 1.0 and applies it to points and rectangles, composes
 * it with another transform, and builds inverses. A point maps as x' = scaleX*x + shearX*y +
 * translateX and y' = shearY*x + scaleY*y + translateY, each product going through
 * MathUtil.mulFixed. concatenate and preConcatenate overwrite this instance in place, while invert
 * and transformBounds return new objects.
 */
package unnamed;

/**
 * Fixed-point affine transform in which 65536 stands for 1.0.
 */
public final class AffineMatrix {
  public int scaleX, scaleY, shearY, shearX, translateX, translateY;
  public AffineMatrix() {
    scaleX  = 65536;
    scaleY  = 65536;
  }
  public AffineMatrix(final AffineMatrix otherAffineMatrix) {
    scaleX     = otherAffineMatrix.scaleX;
    shearY     = otherAffineMatrix.shearY;
    shearX     = otherAffineMatrix.shearX;
    scaleY     = otherAffineMatrix.scaleY;
    translateX = otherAffineMatrix.translateX;
    translateY = otherAffineMatrix.translateY;
  }
  /**
   * Replaces this with the transform that applies this first and other second, e.g. scale 2.0
   * (scaleX 131072) then translate 5.0 (other.translateX 327680) gives scaleX 131072 and
   * translateX 327680, so x = 1.0 maps to 7.0.
   */
  public void concatenate(final AffineMatrix other) {
    int otherShearY = 0;
    int otherShearX = 0;
    int otherScaleX = MathUtil.mulFixed(scaleX, other.scaleX);
    int otherScaleY = MathUtil.mulFixed(scaleY, other.scaleY);
    int otherTranslateX = 
      MathUtil.mulFixed(translateX, other.scaleX) + other.translateX;
    int otherTranslateY = 
      MathUtil.mulFixed(translateY, other.scaleY) + other.translateY;
    // With all four shears zero every cross product below is zero, so the axis-aligned results
    // above are already final.
    if (shearY != 0 || shearX != 0 || other.shearY != 0 || other.shearX != 0) {
      otherScaleX += MathUtil.mulFixed(shearY, other.shearX);
      otherScaleY += MathUtil.mulFixed(shearX, other.shearY);
      otherShearY += MathUtil.mulFixed(scaleX, other.shearY) + MathUtil.mulFixed(shearY, other.scaleY);
      otherShearX += MathUtil.mulFixed(shearX, other.scaleX) + MathUtil.mulFixed(scaleY, other.shearX);
      otherTranslateX += MathUtil.mulFixed(translateY, other.shearX);
      otherTranslateY += MathUtil.mulFixed(translateX, other.shearY);
    }
    scaleX     = otherScaleX;
    shearY     = otherShearY;
    shearX     = otherShearX;
    scaleY     = otherScaleY;
    translateX = otherTranslateX;
    translateY = otherTranslateY;
  }
  /**
   * Applies other first and this second, so with the two matrices of the concatenate example
   * translateX becomes mulFixed(327680, 131072) = 655360 and 1.0 maps to 12.0.
   */
  public void preConcatenate(final AffineMatrix other) {
    int otherShearY = 0;
    int otherShearX = 0;
    int otherScaleX = MathUtil.mulFixed(other.scaleX, scaleX);
    int otherScaleY = MathUtil.mulFixed(other.scaleY, scaleY);
    int otherTranslateX = 
      MathUtil.mulFixed(other.translateX, scaleX) + translateX;
    int otherTranslateY = 
      MathUtil.mulFixed(other.translateY, scaleY) + translateY;
    if (other.shearY != 0 || other.shearX != 0 || shearY != 0 || shearX != 0) {
      otherScaleX += MathUtil.mulFixed(other.shearY, shearX);
      otherScaleY += MathUtil.mulFixed(other.shearX, shearY);
      otherShearY += MathUtil.mulFixed(other.scaleX, shearY) + MathUtil.mulFixed(other.shearY, scaleY);
      otherShearX += MathUtil.mulFixed(other.shearX, scaleX) + MathUtil.mulFixed(other.scaleY, shearX);
      otherTranslateX += MathUtil.mulFixed(other.translateY, shearX);
      otherTranslateY += MathUtil.mulFixed(other.translateX, shearY);
    }
    scaleX     = otherScaleX;
    shearY     = otherShearY;
    shearX     = otherShearX;
    scaleY     = otherScaleY;
    translateX = otherTranslateX;
    translateY = otherTranslateY;
  }
  /**
   * Without shear each scale is inverted alone and the translation is scaled and negated, so scale
   * 2.0 with translateX 10.0 inverts to scale 0.5 with translateX -5.0. With shear the 2x2 part is
   * inverted through its determinant, then the translation is the negated inverse linear part
   * applied to the old translation.
   */
  public AffineMatrix invert() {
    AffineMatrix result = new AffineMatrix();
    Point v = new Point();
    if (shearY == 0 && shearX == 0) {
      result.scaleX = MathUtil.divFixed(65536, scaleX);
      result.scaleY = MathUtil.divFixed(65536, scaleY);
      result.translateX = -MathUtil.mulFixed(result.scaleX, translateX);
      result.translateY = -MathUtil.mulFixed(result.scaleY, translateY);
    } else {
      int scaledA = MathUtil.divFixed(scaleX , 65536);
      int scaledB = MathUtil.divFixed(shearY, 65536);
      int scaledC = MathUtil.divFixed(shearX, 65536);
      int scaledD = MathUtil.divFixed(scaleY, 65536);
      int det = MathUtil.mulFixed(scaledA, scaledD) - MathUtil.mulFixed(scaledB, scaledC);
      // A zero determinant leaves result as the identity set by its constructor.
      if (det != 0) {
        result.scaleX = MathUtil.divFixed(scaleY , det);
        result.shearY = -MathUtil.divFixed(shearY , det);
        result.shearX = -MathUtil.divFixed(shearX , det);
        result.scaleY = MathUtil.divFixed(scaleX , det);
        v.x = translateX;
        v.y = translateY;
        // result must already hold its inverted linear part, since deltaTransform reads those
        // fields.
        result.deltaTransform(v);
        result.translateX = -v.x;
        result.translateY = -v.y;
      }
    }
    return result;
  }
  public void setTranslation(final int translation0, final int translation1) {
    scaleX     =  65536;
    scaleY     =  65536;
    shearX     =  0;
    shearY     =  0;
    translateX =  translation0;
    translateY =  translation1;
  }
  /**
   * Applies only scale and shear and skips translation, so it maps direction vectors.
   */
  private void deltaTransform(final Point p) {
    int px, py = 0;
    px = MathUtil.mulFixed(scaleX, p.x);
    if (shearX != 0) {
      px += MathUtil.mulFixed(shearX, p.y);
    }
    py = MathUtil.mulFixed(scaleY, p.y);
    if (shearY != 0) {
      py += MathUtil.mulFixed(shearY, p.x);
    }
    p.x = px;
    p.y = py;
  }
  public void transform(final Point p) {
    int px, py = 0;
    px = MathUtil.mulFixed(scaleX, p.x) + translateX;
    if (shearX != 0) {
      px += MathUtil.mulFixed(shearX, p.y);
    }
    py = MathUtil.mulFixed(scaleY, p.y) + translateY;
    if (shearY != 0) {
      py += MathUtil.mulFixed(shearY, p.x);
    }
    p.x = px;
    p.y = py;
  }
  /**
   * Each result coordinate is shifted right by 8, so 65536 comes out as 256; p and result may be
   * one object, as p is fully read first.
   */
  public void transformFixed(final Point p, final Point result) {
    int x, y = 0;
    x = MathUtil.mulFixed(scaleX, p.x) + translateX;
    if (shearX != 0) {
      x += MathUtil.mulFixed(shearX, p.y);
    }
    y = MathUtil.mulFixed(scaleY, p.y) + translateY;
    if (shearY != 0) {
      y += MathUtil.mulFixed(shearY, p.x);
    }
    result.x = (x >> 8);
    result.y = (y >> 8);
  }
  /**
   * Maps corners in the order (left,top), (right,top), (right,bottom), (left,bottom), passing each
   * to result.include; an empty input returns the fresh Rect untouched.
   */
  public Rect transformBounds(final Rect boundsIn) {
    Rect result = new Rect();
    Point pIn, pOut = null;
    pIn  = new Point();
    pOut = new Point();
    if (!boundsIn.isEmpty()) {
      pIn.x = boundsIn.left;
      pIn.y = boundsIn.top;
      pOut.x = 0;
      pOut.y = 0;
      transformFixed(pIn, pOut);
      result.include(pOut);
      pIn.x = boundsIn.right;
      transformFixed(pIn, pOut);
      result.include(pOut);
      pIn.y = boundsIn.bottom;
      transformFixed(pIn, pOut);
      result.include(pOut);
      pIn.x = boundsIn.left;
      transformFixed(pIn, pOut);
      result.include(pOut);
    }
    return result;
  }
  /**
   * Maps (length,0), (0,length) and the origin through the linear part only and returns the larger
   * distance from the mapped origin; with scaleX 2.0, scaleY 1.0 and no shear, length 10 maps to
   * (20,0) and (0,10).
   */
  public int skewMetric(final int length) {
    Point x, y, o = null;
    o = new Point();
    x = new Point();
    y = new Point();
    int result = 0;
    o.y = 0;
    o.x = 0;
    deltaTransform(o);
    x.x = length;
    x.y = 0;
    deltaTransform(x);
    y.x = 0;
    y.y = length;
    deltaTransform(y);
    result = MathUtil.max(o.distanceTo(x), o.distanceTo(y));
    return result;
  }
}
