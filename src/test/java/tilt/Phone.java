package tilt;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import tilt.events.Events;

/**
 * Starts tilt.Tilt once in MicroEmulator's headless device, as the emulator starts it, and works
 * the phone's screens for the tests.
 */
public class Phone {
   public static MIDlet midlet;
   public static Display display;
   // The game canvas that tilt.Tilt made current
   public static Events game;

   public static synchronized void start() {
      if (midlet == null) {
         Headless.main(new String[] {"--appclassloader", "system", "tilt.Tilt"});
         midlet = MIDletBridge.getCurrentMIDlet();
         display = Display.getDisplay(midlet);
         game = (Events) waitForCurrent(Events.class);
      }
   }

   /**
    * Waits up to ten seconds for a screen of the class to be current, as Display.setCurrent takes
    * effect later, and gives the current screen.
    */
   public static Displayable waitForCurrent(Class screen) {
      for (int i = 0; i < 100 && !screen.isInstance(display.getCurrent()); i++)
         sleep(100);
      return display.getCurrent();
   }

   /**
    * Shows an empty form, so that no canvas is painted behind the tests' backs.
    */
   public static void park() {
      display.setCurrent(new Form(""));
      waitForCurrent(Form.class);
      sleep(200);
   }

   /**
    * Presses the soft key of the current screen's command with the label.
    */
   public static void press(String label) {
      DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      Vector commands = access.getCurrentUI().getCommandsUI();

      for (int i = 0; i < commands.size(); i++) {
         Command command = ((CommandUI) commands.elementAt(i)).getCommand();
         if (command.getLabel().equals(label))
            access.commandAction(command, access.getCurrent());
      }
   }

   static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }
}
