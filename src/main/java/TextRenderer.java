/*
 * Creates two small proportional fonts, plain and bold, in init, which must run before any
 * drawing. It draws strings in a given colour and font, with x moved left by half the string's
 * width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the game's text in the phone's fonts, centred on the x it is given.
public class TextRenderer
{
  static Font
    fontNormal,
    fontHighlight;

  static void init()
  {
    fontNormal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHighlight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  }

  // in fontNormal and the colour the caller has set
  static void drawText(Graphics g, String text, int x, int y, int anchor)
  {
    drawText(g, text, x, y, anchor, g.getColor(), fontNormal);
  }

  static void drawText(Graphics g, String text, int x, int y, int anchor, int color, Font font)
  {
    g.setColor(color);
    g.setFont(font);
    // For example, a 40-pixel string at x 88 with a LEFT anchor spans 68 to 108.
    g.drawString(text, x - font.stringWidth(text) / 2, y, anchor);
  }
}
