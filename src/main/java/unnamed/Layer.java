package unnamed;

public final class Layer {
  /**
   * A glyph: its outline path, its character code and its advance, which starts at 1024.
   */
  public Path path; public int code = 0, advance = 1024;
}
