/*
 * Runs an arcade game in which a crosshair drifts over a toilet picture, the player steers it with
 * the keypad, and twenty staggered spray streams fly toward it to score hits or use up ammo. One
 * Timer fires TickTask every 60 ms, and its state field sends each tick to the menu canvas, the
 * game canvas, the global-score form or the score-submission form, so code that switches between
 * these displayables sets tickTask.state along with display.setCurrent. MenuCanvas keeps its own
 * screen number and carries out many transitions inside paint. GameCanvas reports game over or
 * victory by writing menuCanvas fields. After a game, the name form, the country picker and the
 * submit form hand the player's details along through shared fields, while HighScoreTable holds
 * the local top five and the last saved name, email and country record.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the display, the 60 ms timer with its single TickTask, the music Player and one instance of
 * each screen; the inner classes reach one another through these fields.
 */
public class Toilet60 extends MIDlet
{
  /**
   * Runs on the Timer's single thread, one run after another, so a slow step such as an HTTP call
   * in a form's tick delays every later tick until it returns.
   */
  final class TickTask extends TimerTask
  {
    // 0 = menu, 1 = game, 2 = global scorecard, 3 = score submission
    int state;

    public final void run()
    {
      switch(state)
      {
        case 0:
          // The menu has no per-tick logic of its own; repainting drives MenuCanvas.paint, which
          // also carries out that canvas's screen transitions.
          menuCanvas.refresh();
          break;

        case 1:
          gameCanvas.update();
          break;

        case 2:
          globalScores.tick();
          break;

        case 3:
          submitForm.tick();
          break;
      }
    }
  }

  /**
   * The play screen: update advances the simulation once per tick and paint draws it, while the
   * key handlers only set keyDirection, started or paused, or leave the game, so all movement
   * happens at tick rate.
   */
  final class GameCanvas extends FullCanvas
  {
    Image
      blot1Image,
      blot2Image,
      blot3Image,
      blot4Image,
      blot5Image,
      scoreImage,
      aimImage,
      point1Image,
      point2Image,
      point3Image,
      point4Image,
      point5Image,
      crosshairImage,
      backgroundImage,
      water1Image,
      water2Image,
      bullet1Image,
      bullet2Image,
      bullet3Image;

    /**
     * Digit images indexed by digit value 0 to 9; paint here and the menu's result screens build
     * the score display from them.
     */
    Image[] digits = new Image[10];

    boolean
      paused,
      returning,
      started;

    /**
     * level is the round within one game, 0 to 3, unlike menuCanvas.level, which picks the toilet
     * picture and hit box; tens through tenThousands hold the score's decimal digits above the
     * units and are kept in step with score, which only grows by 10.
     */
    int
      tens,
      hundreds,
      thousands,
      tenThousands,
      score,
      crosshairX,
      crosshairY,
      keyDirection,
      movePhase,
      sprayFrame,
      level,
      frameTick,
      ammo,
      shakeX,
      shakeY;

    /**
     * Parallel arrays with one slot per spray stream (20): current position splashX/splashY, aim
     * point targetX/targetY, per-shot step sizes stepX/stepY, and delay, a tick count that
     * staggers the streams and ends a shot at 20.
     */
    int[]
      targetX,
      targetY,
      splashX,
      splashY,
      stepX,
      stepY,
      delay;

    /**
     * Jitter values come from nextInt() % 2; Java's remainder keeps the sign of the dividend, so
     * they are -1, 0 or 1.
     */
    Random random = new Random();

    /**
     * Prepares a fresh game: score, round, crosshair, ammo and streams return to their start
     * values, and the background follows the toilet type chosen on the level-select screen, so
     * menuCanvas.level must be set before this runs.
     */
    public void reset()
    {
      level = 0;
      tens = 0;
      hundreds = 0;
      thousands = 0;
      tenThousands = 0;
      crosshairX = 82;
      // Ammo is the miss budget: each missed shot takes one, and reaching 0 ends the game.
      ammo = 100;
      crosshairY = 98;
      sprayFrame = 0;
      frameTick = 0;
      shakeX = 0;
      shakeY = 0;
      keyDirection = 0;
      score = 0;
      started = false;
      paused = false;

      // All streams start at the spout (88, 203) with an upward step of 25; the delays 0, -1, ...,
      // -19 make stream i start i ticks after stream 0, so shots leave one per tick instead of all
      // at once.
      targetX = new int []{88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88};
      targetY = new int []{104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104};
      splashX = new int []{88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88};
      splashY = new int []{203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203};
      stepX =   new int []{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      stepY =   new int []{25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25};
      delay =   new int []{0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11,-12,-13,-14,-15,-16,-17,-18,-19};

      try
      {
        // Only toilet types 0 to 2 set a background, and the level-select screen keeps
        // menuCanvas.level in that range.
        switch (menuCanvas.level)
        {
          case 0:
            backgroundImage = Image.createImage ("/gameBg1.png");
            break;
          case 1:
            backgroundImage = Image.createImage ("/gameBg2.png");
            break;
          case 2:
            backgroundImage = Image.createImage ("/gameBg3.png");
            break;
        }
      }
      catch (Exception e){}
    }

    /**
     * Loads every sprite once, since reset only swaps the background; a failed load ends the block
     * early and leaves the images after it unset.
     */
    GameCanvas ()
    {
      try
      {
        point1Image = Image.createImage("/point1.png");
        point2Image = Image.createImage("/point2.png");
        point3Image = Image.createImage("/point3.png");
        point4Image = Image.createImage("/point4.png");
        point5Image = Image.createImage("/point5.png");
        crosshairImage = Image.createImage("/cross.png");
        water1Image = Image.createImage("/water1.png");
        water2Image = Image.createImage("/water2.png");
        bullet1Image = Image.createImage("/buttle1.png");
        bullet2Image = Image.createImage("/buttle2.png");
        bullet3Image = Image.createImage("/buttle3.png");
        Image.createImage("/spray1.png");
        Image.createImage("/spray2.png");
        aimImage = Image.createImage("/aim2pees.png");
        blot1Image = Image.createImage("/blot1.png");
        blot2Image = Image.createImage("/blot2.png");
        blot3Image = Image.createImage("/blot3.png");
        blot4Image = Image.createImage("/blot4.png");
        blot5Image = Image.createImage("/blot5.png");
        scoreImage = Image.createImage("/score.png");
        digits[0] = Image.createImage("/0.png");
        digits[1] = Image.createImage("/1.png");
        digits[2] = Image.createImage("/2.png");
        digits[3] = Image.createImage("/3.png");
        digits[4] = Image.createImage("/4.png");
        digits[5] = Image.createImage("/5.png");
        digits[6] = Image.createImage("/6.png");
        digits[7] = Image.createImage("/7.png");
        digits[8] = Image.createImage("/8.png");
        digits[9] = Image.createImage("/9.png");
      }
      catch (Exception e){}
    }

    /**
     * Draws one drop, choosing the sprite by how far it has climbed from the spout, d = 203 - y,
     * in bands of the stream's step s: up to 2s point1, up to 3s point2, up to 4s point3, up to
     * 4.5s point4, up to 5s point5, nothing beyond. Example with s = 20: y = 150 gives d = 53,
     * past 40 but within 60, so point2.
     */
    private void drawSplash(Graphics g, int x, int y, int tick, int s)
    {
      // A random -1, 0 or 1 pixel offset each frame makes the drop flicker sideways.
      int offset = random.nextInt() % 2;

      if (tick >= 0)
      {
        if ((203 - y) <= s*2)
        {
          g.drawImage (point1Image, x + offset, y, Graphics.TOP | Graphics.LEFT);
          g.drawImage (point1Image, x + offset - 3, y, Graphics.TOP | Graphics.LEFT);
        }
        else if ((203-y - s*2) <= s)
        {
          g.drawImage (point2Image, x + offset, y, Graphics.TOP | Graphics.LEFT);
          g.drawImage (point2Image, x + offset - 2, y + offset, Graphics.TOP | Graphics.LEFT);
        }
        else if ((203-y - s*3) <= s)
        {
          g.drawImage (point3Image, x + offset, y, Graphics.TOP | Graphics.LEFT);
          g.drawImage (point3Image, x + offset - 1, y + offset, Graphics.TOP | Graphics.LEFT);
        }
        else if ((203-y - s*4) <= (s/2))
        {
          g.drawImage (point4Image, x + offset, y, Graphics.TOP | Graphics.LEFT);
          g.drawImage (point4Image, x + offset - 1, y + offset, Graphics.TOP | Graphics.LEFT);
        }
        else if ((203-y) > s*4 && (203-y - s*4 -(s/2)) <= (s/2))
          g.drawImage (point5Image, x + offset, y, Graphics.TOP | Graphics.LEFT);
      }
    }

    /**
     * When paused, only the banner is drawn. Otherwise the frame is built back to front:
     * background, water and stains, crosshair, round gauge, round markers, score, then either the
     * start prompt or the streams. shakeX/shakeY offset only the background, water and stains, not
     * the crosshair or HUD.
     */
    public final void paint (Graphics g)
    {
      DirectUtils.getDirectGraphics(g);

      if (paused)
      {
        g.setColor (92, 133 , 177);
        g.fillRect (5, 88, 166, 20);
        TextRenderer.drawText (g, "pause", 88, 94, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontHighlight);
      }
      else
      {
        g.setColor (83,114, 164);
        // Clears the full 176x208 screen before the layers go on.
        g.fillRect(0, 0, 176, 208);

        g.drawImage (backgroundImage, 0 + shakeX, 0 + shakeY, Graphics.TOP | Graphics.LEFT);

        // Water and stain positions depend on the toilet type. Stains build up with misses: each
        // threshold of 90, 70, 50, 30 and 10 remaining ammo adds a pair, so 11 misses (ammo 89)
        // show one pair and 51 misses (ammo 49) show three.
        switch (menuCanvas.level)
        {
          case 0:
            // Toilet type 0 switches water frames halfway through a round, once sprayFrame passes
            // 22 of its 44 steps.
            if (sprayFrame <= 22)
              g.drawImage (water1Image, 59 + shakeX, 105 + shakeY, Graphics.TOP | Graphics.LEFT);
            else
              g.drawImage (water2Image, 59 + shakeX, 105 + shakeY, Graphics.TOP | Graphics.LEFT);

            if (ammo < 90)
            {
              g.drawImage (blot5Image, 86 + shakeX,2 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot2Image, 93 + shakeX,43 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 70)
            {
              g.drawImage (blot4Image, 42 + shakeX, 49 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 121 + shakeX, 47 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 50)
            {
              g.drawImage (blot3Image, 145 + shakeX, 76 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 26 + shakeX, 86 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 30)
            {
              g.drawImage (blot2Image, 18 + shakeX, 125 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 35 + shakeX, 166 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 10)
            {
              g.drawImage (blot4Image, 127 + shakeX, 161 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 153 + shakeX, 117 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
           break;
          case 1:
            if (ammo < 90)
            {
              g.drawImage (blot5Image, 135 + shakeX,41 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot2Image, 139 + shakeX,89 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 70)
            {
              g.drawImage (blot4Image, 28 + shakeX, 43 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 94 + shakeX, 24 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 50)
            {
              g.drawImage (blot3Image, 63 + shakeX, 29 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 30 + shakeX, 86 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 30)
            {
              g.drawImage (blot2Image, 33 + shakeX, 117 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 36 + shakeX, 156 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 10)
            {
              g.drawImage (blot4Image, 126 + shakeX, 150 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 139 + shakeX, 127 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            break;
          case 2:
            if (ammo < 90)
            {
              g.drawImage (blot5Image, 135 + shakeX,39 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot2Image, 29 + shakeX,136 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 70)
            {
              g.drawImage (blot4Image, 35 + shakeX, 30 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 44 + shakeX, 167 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 50)
            {
              g.drawImage (blot3Image, 63 + shakeX, 29 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 83 + shakeX, 37 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 30)
            {
              g.drawImage (blot2Image, 91 + shakeX, 167 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot1Image, 97 + shakeX, 26 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            if (ammo < 10)
            {
              g.drawImage (blot4Image, 126 + shakeX, 150 + shakeY, Graphics.TOP | Graphics.LEFT);
              g.drawImage (blot3Image, 139 + shakeX, 131 + shakeY, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        g.drawImage (crosshairImage, crosshairX, crosshairY, Graphics.TOP | Graphics.LEFT);

        // Round gauge: the yellow bar is 44 - sprayFrame pixels tall and its top moves down a
        // pixel per step, with the bullet3 cap riding on it; at sprayFrame 11 the bar starts at y
        // 26 and is 33 tall.
        g.setColor(232,232,23);
        g.fillRect (5, 15 + sprayFrame, 30, 44 - sprayFrame);
        g.drawImage (bullet3Image, 4, 3 + sprayFrame, Graphics.TOP | Graphics.LEFT);
        g.drawImage (bullet2Image, 4, 15, Graphics.TOP | Graphics.LEFT);

        // The marker count falls as the round rises: three in round 0, two in round 1, one in
        // round 2, and none in round 3, which has no case.
        switch (level)
        {
          case 0:
            g.drawImage (bullet1Image, 39, 3, Graphics.TOP | Graphics.LEFT);
            g.drawImage (bullet1Image, 56, 3, Graphics.TOP | Graphics.LEFT);
            g.drawImage (bullet1Image, 73, 3, Graphics.TOP | Graphics.LEFT);
            break;
          case 1:
            g.drawImage (bullet1Image, 39, 3, Graphics.TOP | Graphics.LEFT);
            g.drawImage (bullet1Image, 56, 3, Graphics.TOP | Graphics.LEFT);
            break;
          case 2:
            g.drawImage (bullet1Image, 39, 3, Graphics.TOP | Graphics.LEFT);
            break;
        }

        g.drawImage (scoreImage, 110, 2, Graphics.TOP | Graphics.LEFT);

        // Five digits are drawn from the digit fields with a fixed 0 in the units place, since
        // score only changes in steps of 10; a score of 1230 shows 0, 1, 2, 3, 0.
        g.drawImage (digits[tenThousands],100,14,Graphics.TOP|Graphics.LEFT);
        g.drawImage (digits[thousands],112,14,Graphics.TOP|Graphics.LEFT);
        g.drawImage (digits[hundreds],124,14,Graphics.TOP|Graphics.LEFT);
        g.drawImage (digits[tens],136,14,Graphics.TOP|Graphics.LEFT);
        g.drawImage (digits[0],148,14,Graphics.TOP|Graphics.LEFT);

        // Until FIRE is pressed the aim prompt shows and update does not advance, so every round
        // opens waiting on this prompt.
        if (!started)
          g.drawImage (aimImage, 92, 80, Graphics.TOP | Graphics.HCENTER);
        else
        {
          // Streams still waiting out a negative delay are not drawn.
          for (int i = 0; i < 20; i++)
            if (delay[i] >= 0)
              drawSplash(g, splashX[i], splashY[i], delay[i], stepY[i]);
        }
      }
    }

    public void keyPressed (int keycode)
    {
      // Direction keys only set keyDirection and return, so they never reach the softkey checks
      // below; update applies the movement each tick while the key is held. FIRE starts the round
      // and then falls through to those checks.
      int gameAction = getGameAction(keycode);

      switch (gameAction)
      {
        case Canvas.UP:
        case Canvas.KEY_NUM2:
          keyDirection = 1;
          return;
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
          keyDirection = 4;
          return;
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
          keyDirection = 3;
          return;
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
          keyDirection = 2;
          return;
        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
          if (!started)
            started = true;
          break;
      }

      if (keycode == -6) // left softkey ... return to menu screen
      {
        try{music.stop();}catch (Exception e){}
        // returning tells MenuCanvas screen 10, reached through pause item Continue, to switch
        // back to this canvas rather than show instructions; the game state is left untouched
        // meanwhile.
        returning = true;
        menuCanvas.selection = 0;
        // Relabels the main menu's first item while a game is in progress; the game-end paths set
        // it back to Start Game.
        menuCanvas.mainItems[0] = "Continue Game";
        menuCanvas.screen = 3;
        tickTask.state = 0;
        display.setCurrent (menuCanvas);
      }
      else if (keycode == -7) // right softkey ... toggle pause
      {
        try{music.stop();}catch (Exception e){}
        // Toggling pause stops the music; update starts it again on the next unpaused tick if
        // sound is on.
        paused = !paused;
        repaint();
      }
    }

    /**
     * Releasing any direction key clears keyDirection, so movement stops even if another direction
     * key is still held, and only the latest pressed direction ever applies.
     */
    public void keyReleased (int keycode)
    {
      int gameAction = getGameAction(keycode);
      switch (gameAction)
      {
        case Canvas.UP:
        case Canvas.KEY_NUM2:
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
           keyDirection = 0;
          break;
      }
    }

    /**
     * One game tick: match the music to the sound setting, advance the round gauge, drift and
     * steer the crosshair, then move the streams and score finished shots. Nothing advances while
     * paused or before FIRE, but the canvas is still repainted.
     */
    final void update()
    {
      if(!paused && started)
      {
        if (menuCanvas.soundOff == 0){
          // start is called on every tick while sound is on; on a Player that is already started
          // it has no further effect.
          try{music.start();}catch(Exception e){}
        }else{
          try{music.stop();}catch (Exception e){}
        }

        // Round 3 adds screen shake: each tick one of shakeX or shakeY is set to -1, 0 or 1, so
        // the background and stains jitter by a pixel.
        if (level == 3)
        {
          if (random.nextInt() % 2 == 0)
            shakeX = random.nextInt() % 2;
          else
            shakeY = random.nextInt() % 2;
        }

        // sprayFrame advances once every 8 ticks, and a round lasts 44 of those steps: 352 ticks,
        // about 21 seconds at 60 ms.
        frameTick++;
        if (frameTick == 8)
        {
          sprayFrame++;
          frameTick = 0;
          if (sprayFrame == 44)
          {
            sprayFrame = 0;
            // Rounds 0 to 2 roll on to the next round; finishing round 3 wins the game and hands
            // over to the menu's victory screen 22 with the score kept.
            if (level != 3)
            {
              // next round: score and level are kept
              level++;
              crosshairX = 82;
              ammo = 100;
              crosshairY = 98;
              sprayFrame = 0;
              frameTick = 0;
              keyDirection = 0;
              shakeX = 0;
              shakeY = 0;
              // started is cleared so the new round waits on the aim prompt, and the streams go
              // back to the spout with their staggered delays, as in reset.
              started = false;

              targetX = new int []{88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88};
              targetY = new int []{104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104,104};
              splashX = new int []{88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88,88};
              splashY = new int []{203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203,203};
              stepX =   new int []{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
              stepY =   new int []{25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25,25};
              delay =   new int []{0,-1,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11,-12,-13,-14,-15,-16,-17,-18,-19};
            }
            else
            {
              // Game won: the menu canvas takes over ticks and paints screen 22, and the first
              // main item goes back to Start Game.
              menuCanvas.selection = 0;
              menuCanvas.mainItems[0] = "Start Game";
              menuCanvas.screen = 22;
              tickTask.state = 0;
              display.setCurrent (menuCanvas);
            }
          }
        }

        // Automatic drift: movePhase counts 1 to 120 through eight 15-tick diagonal legs (up-left,
        // up-right, down-right, down-left twice, down-right, up-right, up-left), moving 1 + level
        // pixels per axis per tick, so the legs cancel over a cycle unless an edge clamp cuts one
        // short. At 121 it resets to 0, and that tick has no drift.
        movePhase++;

        if (movePhase <= 15)
        {
          crosshairY -= (1+level);
          crosshairX -= (1+level);
          // Clamps keep the crosshair's top-left within x 0..153 and y 0..185.
          if (crosshairY < 0) crosshairY = 0;
          if (crosshairX < 0) crosshairX = 0;
        }
        else if (movePhase > 15 && movePhase <= 30)
        {
          crosshairY -= (1+level);
          crosshairX += (1+level);
          if (crosshairY < 0) crosshairY = 0;
          if (crosshairX > 153) crosshairX = 153;
        }
        else if (movePhase > 30 && movePhase <= 45)
        {
          crosshairY += (1+level);
          crosshairX += (1+level);
          if (crosshairY > 185) crosshairY = 185;
          if (crosshairX > 153) crosshairX = 153;
        }
        else if (movePhase > 45 && movePhase <= 60)
        {
          crosshairY += (1+level);
          crosshairX -= (1+level);
          if (crosshairY > 185) crosshairY = 185;
          if (crosshairX < 0) crosshairX = 0;
        }
        else if (movePhase > 60 && movePhase <= 75)
        {
          crosshairY += (1+level);
          crosshairX -= (1+level);
          if (crosshairY > 185) crosshairY = 185;
          if (crosshairX < 0) crosshairX = 0;
        }
        else if (movePhase > 75 && movePhase <= 90)
        {
          crosshairY += (1+level);
          crosshairX += (1+level);
          if (crosshairY > 185) crosshairY = 185;
          if (crosshairX > 153) crosshairX = 153;
        }
        else if (movePhase > 90 && movePhase <= 105)
        {
          crosshairY -= (1+level);
          crosshairX += (1+level);
          if (crosshairY < 0) crosshairY = 0;
          if (crosshairX > 153) crosshairX = 153;
        }
        else if (movePhase > 105 && movePhase <= 120)
        {
          crosshairY -= (1+level);
          crosshairX -= (1+level);
          if (crosshairY < 0) crosshairY = 0;
          if (crosshairX < 0) crosshairX = 0;
        }
        else movePhase = 0;

        // A held direction key adds 4 + level pixels per tick on top of the drift, so steering
        // outpaces the drift of 1 + level in every round.
        switch (keyDirection)
        {
          case 1:
            crosshairY -= (4+level);
            if (crosshairY < 0) crosshairY = 0;
            break;
          case 2:
            crosshairY += (4+level);
            if (crosshairY > 185) crosshairY = 185;
            break;
          case 3:
            crosshairX += (4+level);
            if (crosshairX > 153) crosshairX = 153;
            break;
          case 4:
            crosshairX -= (4+level);
            if (crosshairX < 0) crosshairX = 0;
            break;
        }

        // delay counts ticks since a stream was fired. Once it is positive, the stream climbs
        // stepY/4 per tick while within five steps of the spout and slides stepX/4 until it lands
        // on targetX. Example with the crosshair at (82, 98): the target is (93, 109), stepY =
        // 94/5 = 18 and stepX = 5/5 = 1, so the drop climbs 4 a tick and, as 1/4 is 0, never moves
        // sideways.
        for (int i=0;i<20;i++)
        {
          delay[i]++;
          if (delay[i] > 0)
          {
            if ((203 - splashY[i]) <= (stepY[i]*5))
              splashY[i] -= (stepY[i]/4);

            if (splashX[i] != targetX[i])
              splashX[i] += (stepX[i]/4);

            // On the 20th tick the shot lands wherever it has reached, which need not be its
            // target; the example above ends at y 123 after 20 climbs of 4. It is then tested
            // against the hit box of the chosen toilet type.
            if (delay[i] == 20)
            {
              boolean hit = false;
              switch (menuCanvas.level)
              {
                case 0:
                  // Hit boxes are in screen pixels with inclusive bounds; for type 0 the drop must
                  // be within x 38..142 and y 70..190.
                  if (splashX[i] >= 38 && splashX[i] <= 142 && splashY[i] >= 70 && splashY[i] <= 190) hit = true;
                  break;

                case 1:
                  if (splashX[i] >= 63 && splashX[i] <= 123 && splashY[i] >= 43 && splashY[i] <= 174) hit = true;
                  break;

                case 2:
                  if (splashX[i] >= 44 && splashX[i] <= 128 && splashY[i] >= 58 && splashY[i] <= 168) hit = true;
                  break;
              }

              if (hit)
              {
                // A hit adds 10 and carries through the digit fields: at 990, tens and hundreds
                // are 9, so the next hit sets both to 0 and thousands to 1, giving 1000.
                score += 10;
                tens++;
                if (tens == 10)
                {
                  tens = 0;
                  hundreds++;
                  if (hundreds == 10)
                  {
                    hundreds = 0;
                    thousands++;
                    if (thousands == 10)
                    {
                      thousands = 0;
                      tenThousands++;
                    }
                  }
                }
              }
              else
              {
                // A miss spends one ammo, and the hundredth miss ends the game on screen 21. The
                // loop still finishes this tick, but the timer no longer calls update afterwards.
                ammo--;
                if (ammo == 0)
                {
                  menuCanvas.selection = 0;
                  menuCanvas.mainItems[0] = "Start Game";
                  menuCanvas.screen = 21;
                  tickTask.state = 0;
                  display.setCurrent(menuCanvas);
                }
              }

              // The stream is refired from the spout toward the crosshair's current position plus
              // 11, with steps of a fifth of the distance in integer division; delay 0 makes it
              // move from the next tick.
              splashY[i] = 203;
              splashX[i] = 88;
              targetY[i] = crosshairY + 11;
              targetX[i] = crosshairX + 11;
              stepY[i] = (splashY[i] - targetY[i])/5;
              stepX[i] = (targetX[i] - splashX[i])/5;
              delay[i] = 0;
            }
          }
        }
      }
      repaint();
    }
  }

  /**
   * Draws every non-game screen on one canvas: logo, intro, menus, text pages, level and country
   * pickers, and result screens. screen selects what paint draws, and several screen values are
   * transitions that paint carries out on its next call, so the timer-driven refresh moves them
   * along.
   */
  final class MenuCanvas extends FullCanvas
  {
    /**
     * The item order fixes the screen each choice opens: activate maps main index i to screen 10 +
     * i and pause index i to 30 + i; main items 0 and 2 are relabelled at run time.
     */
    String[]
      mainItems = {"Start Game","Instructions","Sound ON","Top Score","Global Scorecard","About Acme Games", "Exit"},
      pauseItems = {"Continue Game","New Game","Main menu","Exit"},
      onlineNotes =  {"Submit your score to","compete with gamers","all round the globe.","(This feature will","depend on carrier ","networks and handset","compatibility.)"},
      instructionsText = {"Toilet training was","never on the curriculum","at school? No matter.","Prove your skilled","marksmanship even","after a couple of","stiff drinks. Soak your","shoes and you lose."},
      aimText = {"Aim the crosshair inside","the toilet bowl using","your phone pad. The","closer you pee towards","the center of the toilet,","the more points you will","score. Steady yourself","and let loose."},
      aboutText = {"Did you know that Fugu","is a fatal delicacy?","Now experience the same","heart pounding but yet","deliciously prepared","menu of games @","www.acmegames.example.","What r u waiting for?","Get Hooked!"},
      scorecardNote = {"Retrieval of Global","Scorecard will depend","on carrier networks","and handset compatibility"},
      letters =  {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"} ;
	/**
	 * 26 rows, one for each entry of letters, so countryRow indexes both arrays; every row ends
	 * with "other", so none is empty and countryCol 0 is always valid.
	 */
	String[][] countries = {
	{ "Algeria","Argentina","Armenia","Australia","Austria","Azerbaijan","other" },
	{ "Bahrain","Bangladesh","Belgium","Bolivia","Bosnia","Botswana","Brazil","Brunei","Bulgaria","other" },
	{ "Cambodia","Canada","Chile","China","Colombia","Croatia","Cuba","Cyprus","Czech Republic","other" },
	{ "Denmark","other" },
	{ "Ecuador","Egypt","Estonia","Ethiopia","other" },
	{ "Finland","France","other" },
	{ "Germany","Ghana","Greece","other" },
	{ "Hong Kong","Hungary","other" },
	{ "India","Indonesia","Iran","Ireland","Israel","Italy","other" },
	{ "Jamaica","Japan","Jordan","other" },
	{ "Kazakhstan","Kenya","Kuwait","other" },
	{ "Latvia","Lebanon","Libya","Lithuania","other" },
	{ "Macao","Macedonia","Malaysia","Mauritius","Mexico","Morocco","other" },
	{ "Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway","other" },
	{ "Oman","other" },
	{ "Pakistan","Paraguay","Peru","Philippines","Poland","Portugal","other" },
	{ "Qatar","other" },
	{ "Romania","Russia","other" },
	{ "Saudi Arabia","Serbia","Singapore","Slovakia","Slovenia","South Africa","Spain","Sri Lanka","Sweden","Switzerland","Syria","other" },
	{ "Taiwan","Tanzania","Thailand","Turkey","other" },
	{ "Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay","other" },
	{ "Venezuela","Vietnam","other" },
	{ "other" },
	{ "other" },
	{ "Yemen","other" },
	{ "Zambia","Zimbabwe","other" }
	};
    Image
      loserImage,
      masterImage,
      gameWin1Image,
      gameWin2Image,
      gameOverImage,
      logoImage,
      introImage,
      menuBgImage,
      titleImage,
      pressedImage,
      buttonOnImage,
      buttonOffImage,
      menuPageImage,
      levelBgImage,
      level1Image,
      level2Image,
      level3Image,
      rightArrowImage,
      leftArrowImage;
    /**
     * screen is the state number read by paint, keyPressed and activate; frameCounter is shared by
     * the loading bar and the victory flash; level is the chosen toilet type 0..2; countryRow and
     * countryCol index countries.
     */
    int
      screen,
      frameCounter,
      selection,
      soundOff,
      level,
	  countryRow,
	  countryCol;

    /**
     * Loads all menu images once; a failed load ends the block early and leaves the images after
     * it unset.
     */
    MenuCanvas ()
    {
      try
      {
        logoImage = Image.createImage ("/fuguLogo.gif");
        introImage = Image.createImage ("/intro.png");
        menuBgImage = Image.createImage ("/menubg.png");
        titleImage = Image.createImage ("/title.png");
        pressedImage = Image.createImage ("/pess.png");
        buttonOnImage = Image.createImage ("/btn01.png");
        buttonOffImage = Image.createImage ("/btn02.png");
        menuPageImage = Image.createImage ("/menuPage.png");
        levelBgImage = Image.createImage ("/levelBg.png");
        level1Image = Image.createImage ("/level1.png");
        level2Image = Image.createImage ("/level2.png");
        level3Image = Image.createImage ("/level3.png");
        rightArrowImage = Image.createImage ("/right.png");
        leftArrowImage = Image.createImage ("/left.png");
        gameWin1Image = Image.createImage ("/gameWin1.png");
        gameWin2Image = Image.createImage ("/gameWin2.png");
        gameOverImage = Image.createImage ("/gameover.png");
        loserImage = Image.createImage ("/loser.png");
        masterImage = Image.createImage ("/master.png");
      }
      catch (Exception e){}
    }

    /**
     * Draws one string per line, gap pixels apart, with TextRenderer's default style.
     */
    private void drawLines(Graphics g, String[] lines, int x, int y, int gap)
    {
      for (int i = 0; i < lines.length; i++)
        TextRenderer.drawText(g,lines[i], x, y + (i*gap), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Stacks one 20-pixel button per item starting at y, using the "on" button image for the
     * highlighted index; each label sits 6 pixels below its button's top.
     */
    private void drawMenu(Graphics g, String[] items, int highlight, int y)
    {
      for (int i = 0; i < items.length; i++)
      {
        if (i == highlight)
          g.drawImage (buttonOnImage, 88, y + (i*20) - 2, Graphics.TOP | Graphics.HCENTER);
        else
          g.drawImage (buttonOffImage, 88, y + (i*20) - 2, Graphics.TOP | Graphics.HCENTER);
        TextRenderer.drawText(g, items[i], 88, y + (i*20) + 4, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
      }
    }

    /**
     * Draws the current screen and also carries out transitions: some cases change screen, switch
     * displayables or exit the app. Cases that break rather than return also get the press prompt
     * drawn at the bottom.
     */
    public final void paint (Graphics g)
    {
      DirectUtils.getDirectGraphics(g);

      switch (screen)
      {
        case 0: // logo with loading bar
          g.setColor(255,255,255);
          g.fillRect(0,0,178,208);

          // The bar grows 5 pixels per paint up to 100, so the logo shows for 20 paints before the
          // intro; the exact check on 100 holds because the counter moves from 0 in steps of 5.
          frameCounter += 5;

          g.drawImage (logoImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);

          g.setColor(255,0,0);
          g.fillRect(39,194,100,8);
          g.setColor(0,0,0);
          g.fillRect(39,194,frameCounter,8);

          if (frameCounter == 100)
          {
            screen = 1;
            frameCounter = 0;
          }

          return;

        case 1: // intro
          // Music is started from paint, so start is called on every repaint of the intro screen.
          try {music.start();}catch(Exception e){}
          g.drawImage (introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          return;

        case 2: // main menu
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          drawMenu(g, mainItems, selection, 70);
          return;

        case 3: // pause menu
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          drawMenu(g, pauseItems, selection, 70);
          return;


        // submenus with instructions and text pages
        case 10:
          // Screen 10 doubles as the resume path: reached from pause item Continue with returning
          // set, it switches straight back to the running game instead of drawing instructions.
          if (gameCanvas.returning)
          {
            tickTask.state = 1;
            gameCanvas.returning = false;
            display.setCurrent (gameCanvas);
            return;
          }
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);
          drawLines(g, instructionsText, 88, 85, 10);
          // break rather than return, so the press prompt shows; FIRE here leads to level select.
          break;

        case 11:
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);
          drawLines(g, aimText, 88, 85, 10);
          return;

        // A transition screen that draws nothing: it flips soundOff and the menu label, then goes
        // back to the main menu.
        case 12: // toggle sound
          if (soundOff == 0)
          {
            soundOff = 1;
            mainItems[2] = "Sound OFF";
            screen = 2;
            repaint();
            return;
          }
          soundOff = 0;
          mainItems[2] = "Sound ON";
          screen = 2;
          repaint();
          return;

        // The local top five from HighScoreTable: a header row plus five rows, 20 pixels apart,
        // each with a rule beneath it.
        case 13:
		{
			int i =0;
			g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
			g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);

			String[] number = {"Top5","1","2","3","4","5"};
			String[] names = {"Name",highScores.names[0],highScores.names[1],highScores.names[2],highScores.names[3],highScores.names[4]};
			String[] scores = {"Score",String.valueOf(highScores.scores[0]),String.valueOf(highScores.scores[1]),String.valueOf(highScores.scores[2]),String.valueOf(highScores.scores[3]),String.valueOf(highScores.scores[4])};

			for(i=0;i<names.length;i++)
			{
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				g.setColor(0,0,0);
				g.drawString(number[i],35,80+(i*20),Graphics.TOP|Graphics.HCENTER);
				g.drawString(names[i],70,80+(i*20),Graphics.TOP|Graphics.HCENTER);
				g.drawString(scores[i],140,80+(i*20),Graphics.TOP|Graphics.HCENTER);
				g.setColor(0,0,0);
				g.drawLine(10,95+(i*20),164,95+(i*20));
			}
			return;
		}
        // The notice shown before fetching the global board; keyPressed handles its softkeys, left
        // to continue and right to go back.
        case 14:
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);
          drawLines(g, scorecardNote, 88, 100, 12);
          TextRenderer.drawText(g, "Back", 150, 190, Graphics.TOP | Graphics.LEFT);
          TextRenderer.drawText(g, "Continue", 40, 190, Graphics.TOP | Graphics.LEFT);
          return;


        case 15:
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);
          drawLines(g, aboutText, 88, 85, 12);
          return;

        // Exit, reached from main item 6 or, through screen 33, from pause item 3.
        case 16:
          destroyApp(false);
          notifyDestroyed();
          return;

        case 20: // level selection
          g.drawImage (levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

          // Arrows appear only where left or right can move: no left arrow on type 0 and no right
          // arrow on type 2.
          switch (level)
          {
            case 0:
              g.drawImage (level1Image, 34, 39, Graphics.TOP | Graphics.LEFT);
              g.drawImage (rightArrowImage, 150, 80, Graphics.TOP | Graphics.LEFT);
              TextRenderer.drawText(g, "Western Toilet Bowl", 88, 8, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
              break;
            case 1:
              g.drawImage (level2Image, 34, 39, Graphics.TOP | Graphics.LEFT);
              g.drawImage (leftArrowImage, 20, 80, Graphics.TOP | Graphics.LEFT);
              g.drawImage (rightArrowImage, 150, 80, Graphics.TOP | Graphics.LEFT);
              TextRenderer.drawText(g, "Squat Toilet", 88, 8, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
              break;
            case 2:
              g.drawImage (level3Image, 34, 39, Graphics.TOP | Graphics.LEFT);
              g.drawImage (leftArrowImage, 20, 80, Graphics.TOP | Graphics.LEFT);
              TextRenderer.drawText(g, "Classic Pedestal", 88, 8, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
              break;
          }

          return;

        // Final score, drawn with the same digit images as the game but centred; FIRE moves on to
        // the submit prompt, screen 24.
        case 21: // game over
		  g.drawImage (gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		  g.drawImage (loserImage, 92, 80, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (gameCanvas.scoreImage, 90, 2, Graphics.TOP | Graphics.HCENTER);

		  g.drawImage (gameCanvas.digits[gameCanvas.tenThousands],64,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.thousands],76,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.hundreds],88,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.tens],100,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[0],112,14,Graphics.TOP|Graphics.HCENTER);
          return;

        case 22: // game won

          // Victory flash: frameCounter cycles 1 to 11 and overlays the second win image on counts
          // 6 to 10, so it shows on 5 of every 11 paints.
          frameCounter++;

          g.drawImage (gameWin1Image, 0, 0, Graphics.TOP | Graphics.LEFT);

          if (frameCounter > 5 && frameCounter <= 10)
            g.drawImage (gameWin2Image, 21, 17, Graphics.TOP | Graphics.LEFT);

          if (frameCounter == 11)
            frameCounter = 0;

          g.drawImage (masterImage, 92, 80, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (gameCanvas.scoreImage, 90, 2, Graphics.TOP | Graphics.HCENTER);

	      g.drawImage (gameCanvas.digits[gameCanvas.tenThousands],64,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.thousands],76,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.hundreds],88,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[gameCanvas.tens],100,14,Graphics.TOP|Graphics.HCENTER);
          g.drawImage (gameCanvas.digits[0],112,14,Graphics.TOP|Graphics.HCENTER);

		  return;

        // Left softkey means yes and right means no; keyPressed handles both.
        case 24: // ask whether to submit the score online
          g.drawImage (menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage (titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
          g.drawImage (menuPageImage, 88, 75, Graphics.TOP | Graphics.HCENTER);
          drawLines(g, onlineNotes, 88, 85, 14);
          g.setColor(255,0,0);
          TextRenderer.drawText(g, "No", 151, 192, Graphics.TOP | Graphics.LEFT);
          TextRenderer.drawText(g, "Yes", 25, 192, Graphics.TOP | Graphics.LEFT);
          return;

        // pause menu selections
        case 30:
          // Continue: returning is still set from the game's left softkey, so screen 10 resumes
          // the game on the next paint.
          screen = 10;
          return;

        case 31:
          // New game: clearing returning makes screen 10 show instructions, and FIRE then goes
          // through level select, which calls reset.
          gameCanvas.returning = false;
          screen = 10;
          return;

        // Main menu: the game stays as it was in the game canvas.
        case 32:
          selection = 0;
          screen = 2;
          return;

        case 33:
          screen = 16;
          return;

		case 60: // country selection
			{
			int i = 0;
			int w = 0;
			g.setColor(255,255,255);
			// Clears a 240x320 area, wider than the 176-pixel layout used elsewhere.
			g.fillRect(0,0,240,320);

			TextRenderer.drawText(g,"select your country",88,10,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
			TextRenderer.drawText(g,"{",10,30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
			TextRenderer.drawText(g,"}",167,30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
			// The letter strip shows 15 of the 26 letters. Up to row 14 it shows a..o. Past that
			// the window slides so the selected letter is always last: row 20 gives firstLetter 6,
			// so letters g..u with u highlighted.
			int firstLetter=countryRow-14;

			for(i=0;i<15;i++)
			{
				if(countryRow<15)
				{
					if(i==countryRow)
						TextRenderer.drawText(g,letters[i],18+(i*10),30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontHighlight);
					else
						TextRenderer.drawText(g,letters[i],18+(i*10),30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
				}
				else
				{
					if(i==14)
						TextRenderer.drawText(g,letters[i+firstLetter],18+(i*10),30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontHighlight);
					else
						TextRenderer.drawText(g,letters[i+firstLetter],18+(i*10),30,Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
				}
			}

			// Lists every country for the selected letter downward from y 50, highlighting
			// countryCol.
			for(w=0;w<countries[countryRow].length;w++)
			{
				if(w==countryCol)
				{
					TextRenderer.drawText(g,countries[countryRow][w],88,50+(w*10),Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontHighlight);
				}
				else
				{
					TextRenderer.drawText(g,countries[countryRow][w],88,50+(w*10),Graphics.TOP | Graphics.LEFT, 0, TextRenderer.fontNormal);
				}
			}

			}
          break;

        default:
          return;
      }

      g.drawImage (pressedImage, 88, 190, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Navigation wraps on the main, pause and country lists, while the level picker stops at its
     * ends. All handling sits in one try, so an exception from a key action is dropped.
     */
    public void keyPressed (int keycode)
    {
      try
      {
        switch (getGameAction(keycode))
        {
          case Canvas.UP:
          case Canvas.KEY_NUM2:
            if (screen == 2)
              selection = (selection <= 0 ? mainItems.length - 1 + selection : selection - 1);
            else if (screen == 3)
              selection = (selection <= 0 ? pauseItems.length - 1 + selection : selection - 1);
			else if (screen == 60)
              countryCol = (countryCol <= 0 ? countries[countryRow].length - 1 + countryCol : countryCol - 1);
            break;

          case Canvas.LEFT:
          case Canvas.KEY_NUM4:
            if (screen == 20 && level > 0)
              level--;
			else if (screen == 60)
			{
			  // Letters wrap both ways across 0..25. Changing letter resets the country to the
			  // first of its row, so countryCol stays in range for the new row.
			  countryRow = (countryRow <= 0 ? 25 + countryRow : countryRow - 1);
			  countryCol=0;
			}
            break;

          case Canvas.RIGHT:
          case Canvas.KEY_NUM6:
            if (screen == 20 && level < 2)
              level++;
			else if (screen == 60)
			{
			  countryRow = countryRow >= 25 ? 0 : countryRow + 1;
			  countryCol=0;
			}
            break;

          case Canvas.DOWN:
          case Canvas.KEY_NUM8:
            if (screen == 2)
              selection = selection >= mainItems.length - 1 ? 0 : selection + 1;
            else if (screen == 3)
              selection = selection >= pauseItems.length - 1 ? 0 : selection + 1;
			else if (screen == 60)
              countryCol = (countryCol >= countries[countryRow].length - 1 ? 0 : countryCol + 1);
            break;

          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
            activate();
            break;

          default:

            // -6 is the left softkey and -7 the right, as on the game canvas. On screen 14 the
            // left key starts the global fetch, which the form carries out over later ticks once
            // state is 2.
            if (keycode == -6 && screen == 14)
            {
              try
              {
                globalScores.ticks = 1;
                tickTask.state = 2;
                display.setCurrent (globalScores);
              }
              catch (Exception e){}

            }
			else if (keycode == -7 && screen == 14)
			{
			   screen = 2;
			}
            else if (keycode == -6 && screen == 24)
            {
			  nameEntry.qualifies=true;
			  display.setCurrent(nameEntry);
            }
            else if (keycode == -7 && screen == 24)
            {
              // Declining online submission still offers local entry when the score beats any of
              // the five stored scores; with qualifies false, the country step saves locally and
              // returns to the menu.
              if(highScores.scores[0]<gameCanvas.score || highScores.scores[1]<gameCanvas.score || highScores.scores[2]<gameCanvas.score || highScores.scores[3]<gameCanvas.score || highScores.scores[4]<gameCanvas.score)
			  {
			    nameEntry.qualifies=false;
			    display.setCurrent(nameEntry);
			  }
			  else
			  {
			    screen = 2;
			  }
            }
            else if (keycode == -6)
              activate();
            break;
        }
      }
      catch (Exception e){}

    }

    /**
     * Acts on FIRE for the current screen; screens not listed ignore it.
     */
    private void activate()
    {
      switch (screen)
      {
        case 1:
          try{music.stop();}catch (Exception e){}
          screen = 2;
          break;

        case 2:
          // Main choice i opens screen 10 + i; for example, Top Score at index 3 opens screen 13.
          screen = 10 + selection;
          break;

        case 3:
          screen = 30 + selection;
          break;

        case 10:
          selection = 0;
          screen = 20;
          break;

        case 11:
        case 13:
		case 15:
          screen = 2;
          break;

        case 20:
          // Starts the game with the chosen toilet type and hands the ticks to the game canvas.
          gameCanvas.reset();
          gameCanvas.returning = false;
          tickTask.state = 1;
          display.setCurrent (gameCanvas);
          break;

		case 60:
           // Country chosen: it is recorded, the score goes into the local top five, and the
           // name::email::country:: record that NameEntryForm prefills from is stored and saved.
           // The submit form follows only when the player chose online submission.
           nameEntry.country = countries[countryRow][countryCol] ;
		   nameEntry.insertScore();
		   highScores.pending = nameEntry.playerName+"::"+nameEntry.email+"::"+nameEntry.country+"::";
            highScores.save();
            if(nameEntry.qualifies)
		    {
				tickTask.state = 3;
                submitForm.prepare(nameEntry.score,nameEntry.playerName);
		        display.setCurrent(submitForm);
            }
            else
			   screen = 2;
           break;

        case 21:
          screen = 24;
          break;

    	case 22:
		  screen = 24;
		  break;

        default:
          break;
      }
    }

    final void refresh()
    {
      repaint();
    }
  }

  /**
   * Collects a name and email after a game; OK leads to the country picker, whose FIRE calls
   * insertScore. qualifies records whether online submission was chosen.
   */
  final class NameEntryForm extends Form implements CommandListener
  {
    private TextField nameField,emailField ;
    private Command okCommand;
    private Command cancelCommand;

    String playerName,email,country;

    int score;
	boolean qualifies;

    NameEntryForm()
    {
      super ("Submit your score");

      okCommand = new Command ("OK", Command.SCREEN, 1);
      cancelCommand = new Command ("Cancel", Command.CANCEL, 1);

      nameField = new TextField ("Your name:", "", 15, TextField.ANY);
      emailField = new TextField ("Email:", "", 30, TextField.ANY);
	  // Prefills name and email from the last saved record "name::email::country::". Each "::"
	  // closes one field, so any text after the last separator is dropped, and fields takes the
	  // first four fields.
	  if(	highScores.pending!=null && highScores.pending!="" )
	  {
		String record = highScores.pending;
		String[] fields= new String[4];
		int index=0;

		// Example: "Ann::mail::India::" fills fields with Ann, mail and India, and the loop stops
		// with fields[3] null once no separator is left.
		while(index < 4 && record.indexOf("::")!=-1)
		{
			fields[index] = record.substring(0,record.indexOf("::"));
			record = record.substring(record.indexOf("::") + 2 );

			index++;
		}

		  nameField.setString(fields[0]);
		  emailField.setString(fields[1]);
		  // email is also taken from the record; OK later replaces it with the field's text.
		  email=fields[1];
	  }


      addCommand (okCommand);
      addCommand (cancelCommand);

      append (nameField);
      append (emailField);

      setCommandListener (this);
    }

	/**
	 * Inserts gameCanvas.score under playerName at the first slot with a strictly lower score and
	 * drops the old last entry; a tie does not displace. Example: [50,40,30,20,10] with 45 gives i
	 * = 1; the inner loop swaps each later slot with slot i, leaving [50,10,40,30,20], then slot 1
	 * becomes 45, giving [50,45,40,30,20].
	 */
	final void insertScore()
	{
		for(int i=0;i<highScores.scores.length;i++)
		{

			if(highScores.scores[i]<gameCanvas.score)
			{
				for(int j=i;j<highScores.scores.length-1;j++)
				{
					int tmpInt = highScores.scores[j+1];
					String tmpName = highScores.names[j+1];

					highScores.scores[j+1] = highScores.scores[i];
					highScores.names[j+1] = highScores.names[i];

					highScores.scores[i] = tmpInt;
					highScores.names[i]=tmpName ;
				}

				highScores.scores[i] = gameCanvas.score;
				highScores.names[i] = playerName ;
				break;
			}
		}
	}

    /**
     * OK with a non-empty name stores score, name and email and opens the country picker on the
     * menu canvas; Cancel returns to the main menu with nothing saved; any other command is
     * ignored.
     */
    public final void commandAction (Command c, Displayable s)
    {
      if (c == okCommand)
      {
        // a name is required
        if (nameField.getString().length() == 0) return;

        score = gameCanvas.score;
        playerName = nameField.getString();
        email = emailField.getString();

        menuCanvas.selection = 0;
        menuCanvas.screen = 60;

        tickTask.state = 0;
      }
      else if (c != cancelCommand)
        return;
      else
        menuCanvas.screen = 2;

      display.setCurrent (menuCanvas);
    }
  }

  /**
   * Shows the entry summary and sends the score on OK. The send is held back through tick, so the
   * wait message is appended before the blocking HTTP call runs on the timer thread.
   */
  final class SubmitScoreForm extends Form implements CommandListener
  {
    private Command okCommand;
    private Command retryCommand;
    private Command cancelCommand;

    private String playerName;
    private int score;
    /**
     * attempts lets only the first OK or Try Again press count, until a failure resets it to 0.
     */
    private int attempts;

    /**
     * 0 means idle. A press sets it to 1, each tick counts it up, and submit runs when it reaches
     * 10, about 9 ticks or 540 ms later. It then keeps counting past 10, so each press sends only
     * once.
     */
    public int pendingTicks;

    SubmitScoreForm()
    {
      super ("Submit Points");

      okCommand = new Command ("OK", Command.SCREEN, 1);
      retryCommand = new Command ("Try Again", Command.SCREEN, 1);
      cancelCommand = new Command ("Cancel", Command.CANCEL, 1);

      // Cancel stays on the form for its whole life; prepare adds OK, and a failure adds Try
      // Again.
      addCommand (cancelCommand);
      setCommandListener (this);
    }

    final void tick()
    {
      if (pendingTicks > 0)
        pendingTicks++;
      if (pendingTicks == 10)
        submit();
    }

    /**
     * Sends name, score, email and country as query parameters. getResponseCode makes the request
     * complete; whatever code comes back, the form is emptied and the main menu shown. Any
     * exception shows Connection Failed with Try Again instead.
     */
    private void submit()
    {
      HttpConnection con = null;
      try // send the score to the server
      {
        con = (HttpConnection) Connector.open (
            "http://www.acmegames.example/backend/scoresubmission.asp?" +
            "game=Toilet&" +
            "name=" + encode (playerName.replace (' ', '_')) + "&" +
            "score=" + score + "&" +
            "series=N60" +
			"&email="+encode (nameEntry.email)+
			"&country="+encode (nameEntry.country.replace (' ', '_')));

        con.getResponseCode();

        while (size() > 0)
          delete (size() - 1);
        removeCommand (okCommand);
        removeCommand (retryCommand);

        menuCanvas.screen = 2;
        tickTask.state = 0;
        display.setCurrent (menuCanvas);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        removeCommand (okCommand);
        addCommand (retryCommand);
        while (size() >= 1)
          delete (size() - 1);
        // attempts goes back to 0 so the next Try Again press is accepted.
        attempts = 0;
        append ("Connection Failed\n");
      }
      finally
      {
        // Closing is attempted on both paths; if the connection was never opened, the resulting
        // exception is caught here.
        try{con.close();}catch (Exception e){}
      }
    }

    // Percent-encodes a query value as UTF-8; letters, digits and "-_.*" stay as they are.
    private String encode (String s) throws IOException
    {
      byte[] bytes = s.getBytes ("UTF-8");
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
        int c = bytes[i] & 0xff;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf (c) >= 0)
          out.append ((char) c);
        else
          out.append ("%" + Integer.toHexString (0x100 | c).substring (1).toUpperCase());
      }
      return out.toString();
    }

    public final void commandAction (Command c, Displayable s)
    {
		if (c == cancelCommand)
		{
		  while (size() > 0)
			delete (size() - 1);
		  removeCommand (okCommand);
		  removeCommand (retryCommand);
		  attempts = 0;
		  menuCanvas.screen = 2;
		  tickTask.state = 0;
		  display.setCurrent (menuCanvas);
		}
		else if (c == okCommand && (++attempts == 1))
		{
		  pendingTicks = 1;
		  append ("Submiting your score please wait...");
		}
		else if (c == retryCommand && (++attempts == 1))
		{
		  pendingTicks = 1;
		  // Keeps the first item, the Connection Failed text, and replaces anything after it with
		  // the wait message.
		  while (size() > 1)
			delete (size() - 1);
		  append ("Submiting your score please wait...");
		}
    }

	/**
	 * Called before the form is shown: resets the counters, appends the summary and adds OK.
	 * Earlier items are removed by submit's success path or by Cancel, not here.
	 */
	final void prepare(int score, String name)
	{
		this.score=score;
		pendingTicks=0;
		attempts=0;
		playerName = name;
		append("Name: "+name+"\nEmail: "+nameEntry.email+"\nContrystr: "+nameEntry.country+"\nScore: "+this.score+"\n");
		addCommand(okCommand);
	}
  }

  /**
   * Fetches and lists the global top ten. The menu sets ticks to 1 and state to 2; tick shows a
   * wait message on tick 1 and calls fetch on tick 10, and a successful parseScores sets ticks
   * back to 0, so no further fetch happens.
   */
  final class GlobalScoreForm extends Form implements CommandListener
  {
    private Command backCommand;
    private Alert errorAlert;
    private String[][] scores;
    private String response;
    int ticks;

	GlobalScoreForm()
    {
      super ("Global Scorecard");
      backCommand = new Command ("Back", Command.BACK, 1);
      errorAlert = new Alert ("Connection Error");
      errorAlert.setString ("Couldn't retrieve data from the server.");
      errorAlert.setType (AlertType.ERROR);
      errorAlert.setTimeout (3000);
      setCommandListener (this);
    }

    public final void tick()
    {
      if (ticks == 10)
        fetch();
      if (ticks == 1)
        append ("Please wait while retrieving online scores...");
      if (ticks > 0)
        ticks++;
    }

    private void fetch()
    {
      HttpConnection con = null;
      InputStream stream = null;
      int length, c;
      try
      {
        // scores and response are rebuilt on every fetch.
        scores = new String[11][2];
        response = "";

        con = (HttpConnection) Connector.open (
          "http://www.acmegames.example/backend/globalhighscore.asp?" +
          "game=Toilet&" +
          "series=N60&" +
          "top=10");

        stream = con.openInputStream();
        con.getType();
        length = (int) con.getLength();
        con.getResponseCode();

        // With a known content length the body is read in one readFully; otherwise it is read byte
        // by byte until the end of the stream. Each byte becomes one char.
        if (length > 0)
        {
          byte[] data = new byte[length];
          new DataInputStream (stream).readFully (data);
          for (int i = 0; i < data.length; i++)
            response += (char) data[i];
        }
        else
          while ( (c = stream.read()) != -1)
            response += (char) c;

        parseScores();
      }
      catch (Exception e)
      {
        // On any failure the error alert shows over the main menu, and the form is emptied for the
        // next visit.
        menuCanvas.screen = 2;
        tickTask.state = 0;
        display.setCurrent (errorAlert, menuCanvas);
        while (size() > 0)
          delete (size() - 1);
        e.printStackTrace();
      }
      finally
      {
        try{stream.close();}catch (Exception e){}
        try{con.close();}catch (Exception e){}
      }
    }

    // the response holds name and score fields separated by "~~"
    private void parseScores()
    {
      try
      {
        int row = 0, col = 0;
        // Removes the wait message appended on tick 1.
        delete (0);
        scores[0][0] = "";
        for (int i = 0; i < response.length(); i++)
        {
          // Each "~~" ends a field: after a name it moves to the score column, after a score to
          // the next row, and the new field starts empty. Example: "Ann~~120~~Bob~~90" gives rows
          // {Ann, 120} and {Bob, 90}.
          if (response.charAt (i) == '~' && response.charAt (i + 1) == '~')
          {
            if (col == 1)
            {
              row++;
              col = 0;
            }
            else
              col++;
            scores[row][col] = "";
            i++;
          }
          else
            scores[row][col] += response.charAt (i);
        }
        try
        {
          while (size() > 0)
            delete (size() - 1);
          append ("Top 10 scores" + "\n");

          // Lists rows 0 to 9 that have a name, skipping a row left with only an empty name, which
          // a trailing "~~" after the last score produces.
          for (int j = 0; j < 10; j++)
            if (scores[j][0] != null && !(scores[j][0].length() == 0 && scores[j][1] == null))
              append (j + 1 + ". " + scores[j][0] + " - " + scores[j][1] + "\n");
		}
        catch (Exception e)
        {
          e.printStackTrace();
        }

        // Back is added only after parsing; ticks 0 stops any further fetch.
        addCommand (backCommand);
        ticks = 0;
      }
      catch (Exception e)
      {
      }
    }

    /**
     * Back returns to the main menu, empties the form and removes itself, leaving the form ready
     * for the next visit.
     */
    public final void commandAction (Command c, Displayable s)
    {
      if (c == backCommand)
      {
        menuCanvas.screen = 2;
        tickTask.state = 0;
        display.setCurrent (menuCanvas);
        while (size() > 0)
          delete (size() - 1);
        removeCommand (backCommand);
      }
    }
  }

  TickTask tickTask = new TickTask();
  /**
   * The timer exists from construction, but tickTask is scheduled on it only in startApp.
   */
  Timer timer = new Timer();

  Display display = Display.getDisplay (this);

  /**
   * Field initializers run before the constructor body, so display and menuCanvas already exist
   * when the other screens are built there.
   */
  MenuCanvas menuCanvas = new MenuCanvas();
  TextRenderer textRenderer = new TextRenderer();

  HighScoreTable highScores;
  GlobalScoreForm globalScores;
  GameCanvas gameCanvas;
  NameEntryForm nameEntry ;
  SubmitScoreForm submitForm;

  Player music;

  /**
   * Order matters here: TextRenderer is initialized before any screen can draw, and highScores is
   * created before NameEntryForm, whose constructor reads highScores.pending.
   */
  public Toilet60()
  {
    TextRenderer.init();
    highScores = new HighScoreTable();
    globalScores = new GlobalScoreForm();
	gameCanvas = new GameCanvas();
	nameEntry = new NameEntryForm();
    submitForm = new SubmitScoreForm();
  }

  public void startApp()
  {
    // A resume calls startApp again; the tick, the screen and the music are already set up then.
    if (display.getCurrent() != null)
      return;
    // Ticks begin at once and repeat every 60 ms; menuCanvas opens on screen 0, the loading bar.
    timer.schedule(tickTask, 0, 60);
    display.setCurrent (menuCanvas);

    try
    {
      // The player is realized here and started by the intro screen's paint. If loading fails,
      // music stays null, and every call made on it elsewhere sits in a try block that drops the
      // exception.
      music = Manager.createPlayer(this.getClass().getResourceAsStream ("/intro.mid"), "audio/midi");
      music.realize();
    }
    catch(IOException ioe)
    {
      System.out.println(ioe);
    }
    catch(MediaException me)
    {
      me.printStackTrace();
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }
}
