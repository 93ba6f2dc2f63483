package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the font that all text is drawn with from the glyph resource /MG/font.txt: one glyph a
 * line, its character code, its advance and its outline as SVG path data in integer font units
 * (2048 to the em, y up). Code 0 is the glyph for characters the font lacks.
 */
public final class FontFactory {

    private FontFactory() {
    }

    /**
     * Reads the glyphs and registers the font under its name, Helvetica, where DefaultStyle looks
     * it up.
     */
    public static FontDescriptor createDefault() {
        final FontDescriptor font = new FontDescriptor();
        final InputStream in = FontFactory.class.getResourceAsStream("/MG/font.txt");
        try {
            char[] line = new char[256];
            int length = 0;
            int c;
            do {
                c = in.read();
                if (c == '\n' || c == -1) {
                    if (length > 0) {
                        addGlyph(font, line, length);
                    }
                    length = 0;
                } else {
                    if (length == line.length) {
                        final char[] grown = new char[length * 2];
                        System.arraycopy(line, 0, grown, 0, length);
                        line = grown;
                    }
                    line[length++] = (char) c;
                }
            } while (c != -1);
            in.close();
        } catch (IOException e) {
            System.err.println("Unable to load font: " + e);
        }
        FontDescriptor.register(font);
        return font;
    }

    // "code advance pathdata"
    private static void addGlyph(FontDescriptor font, char[] line, int length) {
        final String text = new String(line, 0, length);
        final int first = text.indexOf(' ');
        final int second = text.indexOf(' ', first + 1);
        final Layer glyph = new Layer();
        glyph.code = Integer.parseInt(text.substring(0, first));
        glyph.advance = Integer.parseInt(text.substring(first + 1, second < 0 ? length : second));
        if (second >= 0 && second + 1 < length) {
            final char[] data = text.substring(second + 1).toCharArray();
            try {
                glyph.path = PathDataParser.getInstance().parse(data, data.length, true);
            } catch (Exception e) {
                System.err.println("Bad glyph " + glyph.code + ": " + e);
            }
        }
        if (glyph.code == 0) {
            font.missingGlyph = glyph;
        } else {
            font.glyphs.put(new Integer(glyph.code), glyph);
        }
    }

}
