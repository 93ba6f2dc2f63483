package unnamed;

/**
 * A style whose inherited state is applied only while it is visible, and which holds a path.
 */
public final class MaskedShape extends StyleChain {  
  /**
   * Passes the state on to the inherited style only while visible is set.
   */
  public final void applyState(final Widget i) {
    if (visible) {
      super.applyState(i);
    }
  }
  public final void setPath(final Path value) { 
    this.pen = value;
  }
  public final Path getPath() {
    return pen;
  }
}
