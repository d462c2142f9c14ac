/*
 * Gives the emulator tests a MIDlet whose timer is cancelled, so the game moves only when a test
 * calls tick; tick runs the tick task and then waits for the display queue and the repaint. The
 * helpers build on one another: key routes to the game or the menu canvas by the tick task's
 * state, and press turns a game action into a key code. toMenu, open, newGame, play and loseGame
 * then script whole paths through the menus. startServer runs the score server on the proxy port,
 * and stopServer kills it after each test.
 */
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts Toilet60 in MicroEmulator's headless emulator, as the phone does, and then drives its
// 60 ms tick by hand so that every step repeats.
public abstract class EmulatorTest
{
  /**
   * These are game actions, not key codes: press turns them into codes with getKeyCode.
   */
  static final int
    UP = Canvas.UP,
    DOWN = Canvas.DOWN,
    LEFT = Canvas.LEFT,
    RIGHT = Canvas.RIGHT,
    FIRE = Canvas.FIRE;

  /**
   * Reset by running after every start and restart, so it always names the current MIDlet.
   */
  Toilet60 m;
  /**
   * Stays null unless a test calls startServer.
   */
  Process server;

  @Before
  public void start() throws Exception
  {
    // The MIDlet is loaded by the system class loader, the same one that loads this test, and the
    // cast to Toilet60 in running needs that.
    Headless.main(new String[]{"--appclassloader", "system", "Toilet60"});
    running();
  }

  // closes the MIDlet and starts it again in the same emulator, with the same record store
  void restart() throws Exception
  {
    m.notifyDestroyed();
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    running();
  }

  void running() throws Exception
  {
    m = (Toilet60) MIDletBridge.getCurrentMIDlet();
    // The task object is kept after the cancel, and tick calls its run directly.
    m.timer.cancel();
    // lets a tick that was under way finish
    Thread.sleep(100);
  }

  @After
  public void stopServer() throws Exception
  {
    if (server != null)
    {
      server.destroy();
      // Waits for the process to end, so its port is free before the next test starts a server.
      server.waitFor();
      server = null;
    }
  }

  // waits until the display has made the screen changes asked for so far
  void settle()
  {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially queues the count-down behind the display's earlier events, so its run shows
    // that they have been handled.
    m.display.callSerially(done::countDown);
    try
    {
      // Returns after five seconds even if the latch never opened; nothing here checks which
      // happened.
      done.await(5, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
  }

  // n ticks of the timer, each with the repaint it asks for
  void tick(int n)
  {
    for (int i = 0; i < n; i++)
    {
      m.tickTask.run();
      // This lets a screen change made by the tick take effect before the current displayable is
      // checked.
      settle();
      if (m.display.getCurrent() instanceof Canvas)
        ((Canvas) m.display.getCurrent()).serviceRepaints();
      settle();
    }
  }

  // a key on the game while it runs, else on the menu canvas
  void key(int code)
  {
    // State 1 is the running game. Both press and release are sent there, so no key stays held
    // into the next tick.
    if (m.tickTask.state == 1)
    {
      m.gameCanvas.keyPressed(code);
      m.gameCanvas.keyReleased(code);
    }
    else
      m.menuCanvas.keyPressed(code);
    settle();
  }

  void press(int action)
  {
    // The menu canvas's codes are used for the game canvas too.
    key(m.menuCanvas.getKeyCode(action));
  }

  // the loading bar, the intro and FIRE
  void toMenu()
  {
    // Twenty ticks take the loading bar to the intro, as MenuTest traces.
    tick(20);
    press(FIRE);
    tick(1);
  }

  // the main menu item at this index, chosen with FIRE
  void open(int item)
  {
    // Presses DOWN until the index matches; an index with no menu item would loop forever.
    while (m.menuCanvas.selection != item)
      press(DOWN);
    press(FIRE);
    tick(1);
  }

  // Start Game, the instructions, the bowl, and FIRE on the aim hint
  void newGame(int bowl)
  {
    open(0);
    // The first FIRE leaves the instructions, the RIGHT presses move to the bowl, and the last two
    // FIREs pick it and dismiss the aim hint.
    press(FIRE);
    for (int i = 0; i < bowl; i++)
      press(RIGHT);
    press(FIRE);
    press(FIRE);
  }

  // up to n ticks of the running game with the crosshair held at (x, y), firing at each aim hint
  void play(int x, int y, int n)
  {
    // Stops early as soon as the tick task's state leaves 1, that is, when the game ends.
    for (int i = 0; i < n && m.tickTask.state == 1; i++)
    {
      // The aim hint comes back at each new round, so it is fired away whenever started is false.
      if (!m.gameCanvas.started)
        press(FIRE);
      // Set before every tick, which overrides the drift and any steering.
      m.gameCanvas.crosshairX = x;
      m.gameCanvas.crosshairY = y;
      tick(1);
    }
  }

  // a game on bowl 0 aimed at the top-left corner: the first twenty jets hit, then all miss
  void loseGame()
  {
    toMenu();
    newGame(0);
    // 1000 ticks is only a bound, because play returns when the game ends.
    play(0, 0, 1000);
  }

  // the name form filled in and confirmed, and FIRE on the country screen's first country
  void enterName(String name, String email) throws Exception
  {
    ((TextField) m.nameEntry.get(0)).setString(name);
    ((TextField) m.nameEntry.get(1)).setString(email);
    command(m.nameEntry, "OK");
    press(FIRE);
  }

  // the form's command with this label, as its soft key offers it
  void command(Form form, String label) throws Exception
  {
    // getDeclaredMethod finds only a method that Displayable itself declares, and it throws when
    // there is none; setAccessible lets a non-public one be called.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object c : (Vector) commands.invoke(form))
      if (((Command) c).getLabel().equals(label))
      {
        ((CommandListener) form).commandAction((Command) c, form);
        settle();
        return;
      }
    throw new AssertionError("no command " + label);
  }

  String text(Form form)
  {
    String text = "";
    // Every item must be a StringItem. Their texts are joined with nothing in between.
    for (int i = 0; i < form.size(); i++)
      text += ((StringItem) form.get(i)).getText();
    return text;
  }

  void startServer() throws Exception
  {
    // The MIDlet's HTTP goes through this proxy port, so a server listening there answers requests
    // for the game's host.
    String port = System.getProperty("http.proxyPort");
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", port)
      .inheritIO().start();
    // Tries up to 301 connections, 100 ms apart, which is about 30 s, before it rethrows the last
    // failure.
    for (int i = 0; ; i++)
      try
      {
        new Socket("127.0.0.1", Integer.parseInt(port)).close();
        return;
      }
      catch (IOException e)
      {
        if (i == 300)
          throw e;
        Thread.sleep(100);
      }
  }

  // a request to the score server, through the same proxy setting as the MIDlet's
  String get(String page) throws Exception
  {
    // The host name is never looked up here; the proxy setting sends the request to the local
    // server.
    InputStream in = new URL("http://www.acmegames.example/backend/" + page).openStream();
    // The delimiter \A matches only at the start, so the whole body is one token; an empty body
    // gives "".
    Scanner body = new Scanner(in).useDelimiter("\\A");
    return body.hasNext() ? body.next() : "";
  }
}
