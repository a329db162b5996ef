package tilt;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tilt.events.Events;

/**
 * The MIDlet that starts the game: it makes the game canvas once and shows it.
 */
public class Tilt extends MIDlet {
   Events events;

   protected void startApp() {
      Display dpy = Display.getDisplay(this);

      if (events == null)
         events = new Events(this, dpy);
      dpy.setCurrent(events);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
