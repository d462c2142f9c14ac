// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full screen
// mode, so that the soft keys reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  /**
   * Unlike Nokia's FullCanvas, this stub does not reject addCommand and defines no soft key
   * constants.
   */
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
