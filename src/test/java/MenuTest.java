/*
 * Checks the menu canvas screen by screen. It covers the loading bar's steps and the intro music,
 * the wrapping of the main menu's selection, the centring of its labels measured from painted
 * pixels, the instructions, about, top-score and exit items, the Sound toggle, and the choice of
 * bowl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The start and the main menu's items.
public class MenuTest extends EmulatorTest
{
  @Test
  public void startShowsTheLoadingBarThenTheIntroThenTheMenu()
  {
    assertEquals(0, m.menuCanvas.screen);
    int bar = m.menuCanvas.frameCounter;
    tick(1);
    // The bar grows by 5 for each tick.
    assertEquals(bar + 5, m.menuCanvas.frameCounter);
    // From a bar of 0, this makes 1 + 19 = 20 ticks, the count toMenu uses.
    tick(19 - bar / 5);
    assertEquals(1, m.menuCanvas.screen);
    tick(1);
    // The music starts on the first tick after the intro appears, and the left soft key stops it
    // on the way to screen 2.
    assertEquals(Player.STARTED, m.music.getState());
    key(-6);
    assertEquals(2, m.menuCanvas.screen);
    assertNotEquals(Player.STARTED, m.music.getState());
  }

  @Test
  public void mainMenuWrapsAndShowsCentredLabels()
  {
    toMenu();
    press(UP);
    // UP from item 0 wraps to item 6, the last one, which exitEndsTheMidlet opens.
    assertEquals(6, m.menuCanvas.selection);
    press(DOWN);
    assertEquals(0, m.menuCanvas.selection);

    // the dark label "Start Game" on the first button is centred on the screen
    Image shot = Image.createImage(176, 208);
    m.menuCanvas.paint(shot.getGraphics());
    int[] pixels = new int[176 * 12];
    // Reads a strip 12 pixels high from y 74, across the first button's label.
    shot.getRGB(pixels, 0, 176, 0, 74, 176, 12);
    int left = 176, right = -1;
    for (int i = 0; i < pixels.length; i++)
      if ((pixels[i] & 0x808080) == 0)
      {
        left = Math.min(left, i % 176);
        right = Math.max(right, i % 176);
      }
    // Requiring more than 20 pixels of dark span rules out a single stray pixel.
    assertTrue(right - left > 20);
    // left + right = 176, within 3, puts the middle of the dark span at x 88, the screen's centre.
    assertEquals(176, left + right, 3);
  }

  @Test
  public void instructionsAndAboutShowTheirPagesUntilFire()
  {
    toMenu();
    open(1);
    // Item 1 shows screen 11, and item 5 shows screen 15; FIRE returns from either to screen 2.
    assertEquals(11, m.menuCanvas.screen);
    press(FIRE);
    assertEquals(2, m.menuCanvas.screen);
    open(5);
    assertEquals(15, m.menuCanvas.screen);
    press(FIRE);
    assertEquals(2, m.menuCanvas.screen);
  }

  @Test
  public void soundItemTogglesItsLabelAndTheGameMusic()
  {
    toMenu();
    newGame(0);
    tick(1);
    assertEquals(Player.STARTED, m.music.getState());
    // the pause menu's Main menu, Sound, then Continue Game
    key(-6);
    open(2);
    // The first open takes the pause menu's item 2 to the main menu, and the second takes that
    // menu's item 2, Sound.
    open(2);
    assertEquals("Sound OFF", m.menuCanvas.mainItems[2]);
    open(0);
    tick(1);
    assertSame(m.gameCanvas, m.display.getCurrent());
    // After Sound OFF, the resumed game leaves the music not started.
    assertNotEquals(Player.STARTED, m.music.getState());
  }

  @Test
  public void topScoreShowsTheEmptyTable()
  {
    toMenu();
    open(3);
    assertEquals(13, m.menuCanvas.screen);
    m.menuCanvas.paint(Image.createImage(176, 208).getGraphics());
    press(FIRE);
    assertEquals(2, m.menuCanvas.screen);
  }

  @Test
  public void exitEndsTheMidlet()
  {
    toMenu();
    press(UP);
    // UP wraps to the last item, Exit.
    press(FIRE);
    tick(1);
    assertNotSame(m, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void startGameLeadsThroughTheBowlsToTheChosenBackground()
  {
    toMenu();
    open(0);
    assertEquals(10, m.menuCanvas.screen);
    press(FIRE);
    // LEFT at bowl 0 stays at 0, and three RIGHTs stop at bowl 2; the bowl choice does not wrap.
    press(LEFT);
    assertEquals(0, m.menuCanvas.level);
    press(RIGHT);
    press(RIGHT);
    press(RIGHT);
    assertEquals(2, m.menuCanvas.level);
    press(FIRE);
    assertSame(m.gameCanvas, m.display.getCurrent());
    int[] pixel = new int[1];
    m.gameCanvas.backgroundImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    // the colour of the placeholder gameBg3.png
    assertEquals(0xF0D2C8, pixel[0] & 0xFFFFFF);
  }
}
