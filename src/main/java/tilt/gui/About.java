package tilt.gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import tilt.arena.Arena;
import tilt.arena.Obj;

public final class About {

   // Ensure that this class doesn't get made an instance of.
   private About() { }

   public final static String title = "Tilt";
   public final static String url = "http://tilt.example/";
   public final static String author = "Sam Sample";

   // Shows the About screen.
   public static void showAbout(Display dpy, Arena arena) {
      // Create the new Alert, and set its attributes.
      Alert about = new Alert("About Tilt");
      // FOREVER keeps the alert up until the user dismisses it. The display then returns to
      // whichever screen was current before.
      about.setTimeout(Alert.FOREVER);
      about.setImage(arena.getImage(Obj.BACKGROUND,Obj.SMILEY));
      about.setString(title + " - " + url + " - By " + author);
      dpy.setCurrent(about);
   }

}
