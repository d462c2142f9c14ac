/*
 * Plays real rounds through the emulator helpers. It checks drift and steering, the hit boxes of
 * the three bowls, the carry of the score digits, pausing by soft key and by the platform, the
 * pause menu's items, and both endings: running out of ammo and finishing the last round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

// A game from the aim hint to its end, and the scoring rules.
public class GameTest extends EmulatorTest
{
  @Test
  public void playWaitsForFireThenDriftsSteersAndEndsTheRound()
  {
    toMenu();
    open(0);
    press(FIRE);
    press(FIRE);
    tick(5);
    assertEquals(82, m.gameCanvas.crosshairX);

    press(FIRE);
    m.gameCanvas.keyPressed(m.gameCanvas.getKeyCode(RIGHT));
    tick(1);
    // one pixel of drift up and left, four to the right for the held key
    assertEquals(85, m.gameCanvas.crosshairX);
    assertEquals(97, m.gameCanvas.crosshairY);
    m.gameCanvas.keyReleased(m.gameCanvas.getKeyCode(RIGHT));

    // 351 more ticks end round 0: level becomes 1, and started is false again for the next aim
    // hint.
    tick(351);
    assertEquals(1, m.gameCanvas.level);
    assertFalse(m.gameCanvas.started);
    assertEquals(0, m.gameCanvas.sprayFrame);
    // Painting onto an off-screen 176 by 208 image only checks that the round-end frame draws
    // without throwing.
    m.gameCanvas.paint(Image.createImage(176, 208).getGraphics());
  }

  @Test
  public void eachBowlScoresOnlyInsideItsHitBox() throws Exception
  {
    // bowl, crosshair x and y, points of the twenty aimed jets. The crosshair positions land
    // the jets at (48, 123), (88, 43), (88, 63) and (128, 183).
    int[][] cases = {
      {0, 27, 102, 200}, {0, 77, 22, 0},
      {1, 77, 22, 200}, {1, 27, 102, 0},
      {2, 77, 42, 200}, {2, 122, 162, 0}};
    for (int[] c : cases)
    {
      // Each case starts its own MIDlet; the first case's start comes on top of the one @Before
      // already ran.
      start();
      toMenu();
      newGame(c[0]);
      // the first twenty jets, aimed before the game, land at (88, 83) and hit
      play(c[1], c[2], 59);
      // For the case {0, 27, 102, 200}, the score is 200 + 200 = 400.
      assertEquals("bowl " + c[0] + " at " + c[1] + "," + c[2], 200 + c[3], m.gameCanvas.score);
      // For the same case, the ammo is 100 - 20 + 200 / 10 = 100; a case worth 0 points leaves 80.
      assertEquals(100 - 20 + c[3] / 10, m.gameCanvas.ammo);
    }
  }

  @Test
  public void aHitAddsTenAndTheDigitsCarry()
  {
    toMenu();
    newGame(0);
    // The score and its digit fields are set together, since the digits drawn are kept apart from
    // score.
    m.gameCanvas.score = 9990;
    m.gameCanvas.tens = 9;
    m.gameCanvas.hundreds = 9;
    m.gameCanvas.thousands = 9;
    // Within twenty ticks one hit adds 10: 9990 becomes 10000, and every lower digit carries over
    // to 0.
    tick(20);
    assertEquals(10000, m.gameCanvas.score);
    assertEquals(1, m.gameCanvas.tenThousands);
    assertEquals(0, m.gameCanvas.thousands + m.gameCanvas.hundreds + m.gameCanvas.tens);
  }

  @Test
  public void rightSoftKeyPausesAndResumes() throws Exception
  {
    toMenu();
    newGame(0);
    tick(3);
    // -7 is the right soft key, which reaches keyPressed because the canvas is full screen.
    key(-7);
    int x = m.gameCanvas.crosshairX;
    tick(10);
    assertTrue(m.gameCanvas.paused);
    // While paused, ticks leave the crosshair where it was.
    assertEquals(x, m.gameCanvas.crosshairX);
    key(-7);
    tick(1);
    assertNotEquals(x, m.gameCanvas.crosshairX);

    // the phone pausing and resuming the MIDlet keeps the game on screen
    MIDletBridge.getMIDletAccess(m).pauseApp();
    MIDletBridge.getMIDletAccess(m).startApp();
    assertSame(m.gameCanvas, m.display.getCurrent());
  }

  @Test
  public void leftSoftKeyOpensThePauseMenu()
  {
    toMenu();
    newGame(0);
    tick(20);
    // Twenty ticks of a new game score exactly one hit of 10.
    assertEquals(10, m.gameCanvas.score);

    // -6, the left soft key, opens the pause menu on screen 3; its item 0 resumes the game.
    key(-6);
    assertEquals(3, m.menuCanvas.screen);
    open(0);
    tick(1);
    assertSame(m.gameCanvas, m.display.getCurrent());
    assertTrue(m.gameCanvas.score >= 10);

    // Main menu, where Continue Game resumes
    key(-6);
    // Item 2 of the pause menu leads to the main menu, whose first item now reads Continue Game.
    open(2);
    assertEquals("Continue Game", m.menuCanvas.mainItems[0]);
    open(0);
    tick(1);
    assertSame(m.gameCanvas, m.display.getCurrent());
    assertTrue(m.gameCanvas.score >= 10);

    // New Game: the instructions, the bowls, and a fresh game
    key(-6);
    open(1);
    tick(1);
    assertEquals(10, m.menuCanvas.screen);
    // The two FIREs pass the instructions and the bowl choice, and the game starts with score 0.
    press(FIRE);
    press(FIRE);
    assertEquals(0, m.gameCanvas.score);
    assertSame(m.gameCanvas, m.display.getCurrent());

    key(-6);
    // Item 3 of the pause menu ends the MIDlet, so the bridge no longer returns it.
    open(3);
    tick(1);
    assertNotSame(m, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void ammoRunsOutIntoGameOver()
  {
    loseGame();
    // Losing leaves 0 ammo and screen 21, and the first main menu item reads Start Game again.
    assertEquals(0, m.gameCanvas.ammo);
    assertEquals(21, m.menuCanvas.screen);
    assertEquals("Start Game", m.menuCanvas.mainItems[0]);
    m.menuCanvas.paint(Image.createImage(176, 208).getGraphics());
    press(FIRE);
    assertEquals(24, m.menuCanvas.screen);
  }

  @Test
  public void theFourthRoundEndsInTheWinScreen()
  {
    toMenu();
    newGame(0);
    boolean shook = false;
    // 1500 ticks is only a bound, because the loop stops when the game ends.
    for (int i = 0; i < 1500 && m.tickTask.state == 1; i++)
    {
      play(77, 82, 1);
      // The screen shakes only in level 3, the fourth round.
      if (m.gameCanvas.shakeX != 0 || m.gameCanvas.shakeY != 0)
      {
        assertEquals(3, m.gameCanvas.level);
        shook = true;
      }
    }
    assertTrue(shook);
    // Screen 22 follows the fourth round, and FIRE leads on to screen 24, as it does after game
    // over.
    assertEquals(22, m.menuCanvas.screen);
    assertEquals(3, m.gameCanvas.level);
    m.menuCanvas.paint(Image.createImage(176, 208).getGraphics());
    press(FIRE);
    assertEquals(24, m.menuCanvas.screen);
  }
}
