package lu.ixridex.javasource.printer;

import java.awt.Color;
import java.awt.Font;

/**
 * The font and colour of the characters from (inclusive) to to (exclusive) of the attributed text.
 */
public class TokenStyle {

    public Font font;
    public Color color;
    public int from;
    public int to;

    public TokenStyle(Font font, Color color, int from, int to) {
        this.font = font;
        this.color = color;
        this.from = from;
        this.to = to;
    }
}
