/*
 * Each test builds a fresh canvas on the started phone and paints its frames by hand into an
 * offscreen image. Keys go through getKeyCode and keyPressed as a real press would. Commands are
 * sent straight to commandAction, except the Options form's OK and Cancel, which are pressed
 * through Phone.
 */
package tilt.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import tilt.Phone;
import tilt.arena.Arena;
import tilt.arena.Obj;
import tilt.gui.About;
import tilt.gui.Options;
import tilt.utilities.Direction;

/**
 * Works a game canvas of its own, painting its frames here, on level 1 of the levels file.
 */
public class EventsTest {
   Events events;
   Graphics g;

   @Before
   public void createCanvas() {
      Phone.start();
      Phone.park();
      // start_level is static and a test below changes it, so it is reset before the new canvas
      // loads its level.
      Options.start_level = Arena.FIRST_LEVEL;
      events = new Events(Phone.midlet, Phone.display);
      g = Image.createImage(176, 176).getGraphics();
   }

   void frames(int count) {
      for (int i = 0; i < count; i++) {
         // Resets the translation that the last paint left on the shared Graphics.
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         events.paint(g);
      }
   }

   void key(int action) {
      events.keyPressed(events.getKeyCode(action));
   }

   @Test
   public void keysTiltTheBoard() {
      // Up brings the smiley back to the top row, where left does not reach the hole.
      key(Canvas.RIGHT);
      key(Canvas.DOWN);
      key(Canvas.UP);
      key(Canvas.LEFT);
      // The four tilts are queued at once, and 100 frames let the board take each one in turn.
      frames(100);
      assertEquals(1, events.arena.level);
      key(Canvas.RIGHT);
      key(Canvas.DOWN);
      key(Canvas.LEFT);
      frames(100);
      // Without the up, left along the lower row reaches the hole and level 2 is loaded.
      assertEquals(2, events.arena.level);
   }

   @Test
   public void theCompleteScreenRestsUntilAKeyGoesBackToPlay() {
      events.setState(1);
      events.arena.movement.addElement(Direction.EAST);
      frames(5);
      // While state 1 shows the complete screen, paint never reaches the arena, so the queued tilt
      // stays.
      assertEquals(1, events.arena.movement.size());
      // In state 1 any key, FIRE here, only returns to play and is not queued as a tilt.
      key(Canvas.FIRE);
      assertEquals(2, Events.game_state);
      frames(5);
      // Back in play, the next frames take the queued tilt.
      assertEquals(0, events.arena.movement.size());
   }

   @Test
   public void okSavesTheChoicesShownAndCancelKeepsThem() {
      // A form built while sound is off shows it off.
      Options.sound = false;
      // A new canvas builds its own Options form, which shows the sound setting of the moment.
      events = new Events(Phone.midlet, Phone.display);
      events.commandAction(events.options_command, events);
      Options form = (Options) Phone.waitForCurrent(Options.class);
      ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
      Phone.press("OK");
      Phone.waitForCurrent(Events.class);
      assertEquals(3, Options.start_level);
      assertFalse(Options.sound);

      events.commandAction(events.options_command, events);
      Phone.waitForCurrent(Options.class);
      ((ChoiceGroup) form.get(2)).setSelectedIndex(4, true);
      Phone.press("Cancel");
      Phone.waitForCurrent(Events.class);
      assertEquals(3, Options.start_level);

      Phone.park();
      // New game starts at the saved start level.
      events.commandAction(events.new_game, events);
      assertEquals(3, events.arena.level);
   }

   @Test
   public void aboutShowsTheTitleAndTheSmiley() {
      // A frame is painted first; the About screen is expected to reuse the arena's image of the
      // smiley on the background.
      frames(1);
      events.commandAction(events.about, events);
      Alert about = (Alert) Phone.waitForCurrent(Alert.class);
      assertTrue(about.getString().indexOf(About.title) >= 0);
      assertSame(events.arena.getImage(Obj.BACKGROUND, Obj.SMILEY), about.getImage());
   }

   @Test
   public void restartPutsTheSmileyBack() {
      key(Canvas.RIGHT);
      key(Canvas.DOWN);
      frames(60);
      // Restart reloads the current level, so the smiley is back at its start.
      events.commandAction(events.restart, events);
      // From the start, left does not reach the hole.
      key(Canvas.LEFT);
      frames(60);
      assertEquals(1, events.arena.level);
   }
}
