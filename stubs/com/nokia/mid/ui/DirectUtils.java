// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The game draws with
// lcdui alone and does not use the result.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
  public static Graphics getDirectGraphics(Graphics g)
  {
    // Returns the Graphics it is given, where Nokia's DirectUtils returns a DirectGraphics for it.
    return g;
  }
}
