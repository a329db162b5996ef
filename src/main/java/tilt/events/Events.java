package tilt.events;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import tilt.arena.Arena;
import tilt.gui.About;
import tilt.gui.Options;
import tilt.utilities.Direction;

/**
 * The game canvas. Each paint in play draws a frame of the arena, which runs one game step and
 * asks for the next repaint, so painting is the game's loop. Keys queue tilts and the commands
 * open the other screens.
 */
public class Events extends Canvas implements CommandListener {
   // 2 is play, 1 is the end of the game.
   public static int game_state;
   // The MIDlet, which Exit ends
   MIDlet midlet;
   // Reference to the global Display object
   Display dpy;
   // The one Options form, kept so that Cancel finds it as it was
   Options options;
   public Arena arena;
   // Command objects
   Command options_command, about, restart, new_game, exit;

   public Events(MIDlet midlet, Display dpy) {
      this.midlet = midlet;
      this.dpy = dpy;
      options = new Options(dpy, this);
      arena = new Arena(this);

      options_command = new Command("Options", Command.SCREEN, 1);
      about = new Command("About", Command.HELP, 2);
      restart = new Command("Restart", Command.SCREEN, 3);
      new_game = new Command("New game", Command.SCREEN, 4);
      exit = new Command("Exit", Command.EXIT, 5);
      addCommand(options_command);
      addCommand(about);
      addCommand(restart);
      addCommand(new_game);
      addCommand(exit);
      setCommandListener(this);
   }

   public void setState(int state) {
      game_state = state;
   }

   protected void paint(Graphics g) {
      if (game_state == 1) {
         // The loop rests here until a key goes back to play.
         g.setColor(0);
         g.fillRect(0, 0, getWidth(), getHeight());
         g.setColor(0xffffff);
         g.drawString(About.title + ": game complete", getWidth() >> 1, getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
      } else
         arena.paint(g, getWidth(), getHeight());
   }

   /**
    * Queues a tilt, which the arena takes when the board is still.
    */
   protected void keyPressed(int keyCode) {
      if (game_state == 1) {
         setState(2);
         arena.repaint_all = true;
         repaint();
         return;
      }
      switch (getGameAction(keyCode)) {
      case UP:
         arena.movement.addElement(Direction.NORTH);
         break;
      case DOWN:
         arena.movement.addElement(Direction.SOUTH);
         break;
      case LEFT:
         arena.movement.addElement(Direction.WEST);
         break;
      case RIGHT:
         arena.movement.addElement(Direction.EAST);
         break;
      }
   }

   /**
    * The arena otherwise draws only changed cells, so coming back from another screen redraws all.
    */
   protected void showNotify() {
      arena.repaint_all = true;
   }

   public void commandAction(Command c, Displayable d) {
      if (c == options_command)
         dpy.setCurrent(options);
      else if (c == about)
         About.showAbout(dpy, arena);
      else if (c == restart)
         arena.resetGrid();
      else if (c == new_game)
         arena.startGame();
      else if (c == exit)
         midlet.notifyDestroyed();
      // Restarts the loop if it rested at the end of the game.
      repaint();
   }
}
