package unnamed;

/**
 * A style whose inherited state is applied only when smoothing is on, and which holds a path.
 */
public final class MaskedShape extends StyleChain {  
  /**
   * Passes the state on to the inherited style only while smooth is set.
   */
  public final void applyState(final Widget i) {
    if (smooth) {
      super.applyState(i);
    }
  }
  public final void setPath(final Path value) { 
    this.path = value;
  }
  public final Path getPath() {
    return path;
  }
}
