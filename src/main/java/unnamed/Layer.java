package unnamed;

public final class Layer {
  /**
   * A path together with an index and a limit that starts at 1024.
   */
  public Path path; public int index = 0, limit = 1024;
}
