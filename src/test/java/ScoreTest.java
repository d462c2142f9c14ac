/*
 * Covers the local top-5 table, the name and country screens, and the online screens, and it
 * starts the local score server where a test needs one. After loseGame and FIRE on the game-over
 * screen, the left soft key leads to the name form and an upload, and the right soft key to the
 * name form and a local save only. get submits scores and reads the server's list straight over
 * HTTP.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

// The top-5 table, the name and country screens, and the score server.
public class ScoreTest extends EmulatorTest
{
  @Test
  public void globalScorecardListsTheServersTopScores() throws Exception
  {
    startServer();
    toMenu();
    // Item 4, confirmed with the left soft key, sends the request, and ten ticks give the reply
    // time to arrive.
    open(4);
    key(-6);
    tick(10);
    // An empty server list still yields the heading line.
    assertEquals("Top 10 scores\n", text(m.globalScores));
    command(m.globalScores, "Back");
    assertEquals(2, m.menuCanvas.screen);

    get("scoresubmission.asp?name=Al&score=90");
    get("scoresubmission.asp?name=Bo&score=120");
    open(4);
    key(-6);
    tick(10);
    // Bo's 120 outranks Al's 90, so the server's order decides the numbering.
    assertEquals("Top 10 scores\n1. Bo - 120\n2. Al - 90\n", text(m.globalScores));
    command(m.globalScores, "Back");
    assertSame(m.menuCanvas, m.display.getCurrent());

    open(4);
    // The right soft key cancels the request and returns to the menu.
    key(-7);
    assertEquals(2, m.menuCanvas.screen);
  }

  @Test
  public void submitOnlineStoresAndSendsTheScore() throws Exception
  {
    startServer();
    loseGame();
    press(FIRE);
    key(-6);
    command(m.nameEntry, "OK");
    // OK with both fields empty keeps the name form on screen.
    assertSame(m.nameEntry, m.display.getCurrent());

    ((TextField) m.nameEntry.get(0)).setString("Ann & Lee");
    ((TextField) m.nameEntry.get(1)).setString("ann@example.org");
    command(m.nameEntry, "OK");
    assertEquals(60, m.menuCanvas.screen);
    // n, New Zealand
    for (int i = 0; i < 13; i++)
      press(RIGHT);
    for (int i = 0; i < 3; i++)
      press(DOWN);
    press(FIRE);
    // The country choice puts 200 into the table and builds pending from the name, email and
    // country, each followed by "::".
    assertEquals("Ann & Lee", m.highScores.names[0]);
    assertEquals(200, m.highScores.scores[0]);
    assertEquals("Ann & Lee::ann@example.org::New Zealand::", m.highScores.pending);

    command(m.submitForm, "OK");
    tick(10);
    assertEquals(2, m.menuCanvas.screen);
    // "Ann_&_Lee" shows that the space arrived as _ and the & arrived whole, so it was escaped in
    // the query.
    assertEquals("Ann_&_Lee~~200", get("globalhighscore.asp?top=10"));
  }

  @Test
  public void withoutTheServerBothOnlineScreensSayTheConnectionFailed() throws Exception
  {
    toMenu();
    open(4);
    key(-6);
    tick(10);
    // With no server, the Alert replaces the list, while the menu stays on screen 2.
    assertEquals("Connection Error", ((Alert) m.display.getCurrent()).getTitle());
    assertEquals(2, m.menuCanvas.screen);

    newGame(0);
    play(0, 0, 1000);
    press(FIRE);
    key(-6);
    enterName("Al", "");
    command(m.submitForm, "OK");
    tick(10);
    assertTrue(text(m.submitForm).startsWith("Connection Failed"));

    startServer();
    // Try Again sends the same submission once the server is up.
    command(m.submitForm, "Try Again");
    tick(10);
    assertEquals(2, m.menuCanvas.screen);
    assertEquals("Al~~200", get("globalhighscore.asp?top=10"));
  }

  @Test
  public void declineStoresABeatingScoreWithoutUpload() throws Exception
  {
    loseGame();
    press(FIRE);
    key(-7);
    enterName("Al", "");
    // Declining upload still saves the name and score and goes straight back to the menu.
    assertEquals(2, m.menuCanvas.screen);
    assertSame(m.menuCanvas, m.display.getCurrent());
    assertEquals(200, m.highScores.scores[0]);

    // 200 beats none of these scores, so the right soft key skips the name form.
    m.highScores.scores = new int[]{900, 800, 700, 600, 500};
    newGame(0);
    play(0, 0, 1000);
    press(FIRE);
    key(-7);
    assertEquals(2, m.menuCanvas.screen);
  }

  @Test
  public void tableAndNameSurviveARestart() throws Exception
  {
    loseGame();
    press(FIRE);
    key(-7);
    enterName("Al", "al@example.org");
    // restart keeps the emulator's record store, so the table and pending are read back.
    restart();
    assertEquals("Al", m.highScores.names[0]);
    assertEquals(200, m.highScores.scores[0]);
    // The name form is filled in again from the saved pending.
    assertEquals("Al", ((TextField) m.nameEntry.get(0)).getString());
    assertEquals("al@example.org", ((TextField) m.nameEntry.get(1)).getString());

    // separators typed into the name and email don't stop the next start
    loseGame();
    press(FIRE);
    key(-7);
    enterName("Al::Bo", "al::bo@example.org");
    restart();
    // The name stored was "Al::Bo", yet the field shows "Al", because pending is split at "::".
    assertEquals("Al", ((TextField) m.nameEntry.get(0)).getString());
  }

  @Test
  public void insertionReplacesTheFirstStrictlyLowerEntry()
  {
    m.highScores.names = new String[]{"a", "b", "c", "d", "e"};
    m.highScores.scores = new int[]{50, 40, 30, 20, 10};
    m.nameEntry.playerName = "new";
    m.gameCanvas.score = 30;
    // 30 ties c's 30 and replaces only the first strictly lower entry, d at index 3. The entries
    // below it shift down one place, and e drops off.
    m.nameEntry.insertScore();
    assertArrayEquals(new String[]{"a", "b", "c", "new", "d"}, m.highScores.names);
    assertArrayEquals(new int[]{50, 40, 30, 30, 20}, m.highScores.scores);

    m.gameCanvas.score = 20;
    m.nameEntry.insertScore();
    // 20 is not above any score in 50, 40, 30, 30, 20, so the table stays as it is.
    assertArrayEquals(new int[]{50, 40, 30, 30, 20}, m.highScores.scores);
  }

  @Test
  public void countryScreenWrapsBothWays()
  {
    // Screen 60 is set directly, so the menu key routing reaches the country screen without a
    // game.
    m.menuCanvas.screen = 60;
    press(LEFT);
    // LEFT from row 0 wraps to row 25, and UP from column 0 wraps to column 6.
    assertEquals(25, m.menuCanvas.countryRow);
    press(RIGHT);
    assertEquals(0, m.menuCanvas.countryRow);
    press(UP);
    assertEquals(6, m.menuCanvas.countryCol);
    press(DOWN);
    assertEquals(0, m.menuCanvas.countryCol);
  }
}
