/*
 * Keeps a static name-to-descriptor table; lookup returns null for unregistered names.
 */
package unnamed;

import java.util.Hashtable;

public final class FontDescriptor {
  public static Hashtable registry = new Hashtable();
  public String fontName = "Helvetica";
  public int emSize = 2048;
  public Hashtable glyphs = new Hashtable();
  public Layer missingGlyph;
  public static void register(final FontDescriptor fontRef) {
    // A repeated fontName replaces the earlier entry.
    registry.put(fontRef.fontName, fontRef);
  }
  public static FontDescriptor lookup(final String fontName) {
    return ((FontDescriptor) registry.get(fontName));
  }
}
