package tilt.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tilt.arena.Arena;

/**
 * The settings are statics so they outlast this form and can be read without an instance.
 */
public class Options extends Form implements CommandListener {
   // Sounds?
   public static boolean sound = true;
   // Speed setting (index into the speed choices)
   public static int speed = 0;
   // The level we start on
   public static int start_level = Arena.FIRST_LEVEL;
   // Reference to the global Display object
   Display dpy;
   // Previous screen
   Displayable prev;
   // Choice groups
   ChoiceGroup cg1, cg2, cg_start_level;
   // Command objects
   Command ok, cancel;

   public Options(Display dpy, Displayable prev) {
      super("Options");
      this.dpy = dpy;
      this.prev = prev;

      cg1 = new ChoiceGroup("Sound", Choice.EXCLUSIVE);
      cg1.append("On", null);
      cg1.append("Off", null);
      append(cg1);

      cg2 = new ChoiceGroup("Speed", Choice.EXCLUSIVE);
      cg2.append("Very fast", null);
      cg2.append("Fast", null);
      cg2.append("Medium", null);
      cg2.append("Slow", null);
      cg2.append("Sluggish", null);
      cg2.append("Very sluggish", null);
      append(cg2);
      cg2.setSelectedIndex(speed,true);

      cg_start_level = new ChoiceGroup("Level", Choice.EXCLUSIVE);
      cg_start_level.append("1", null);
      cg_start_level.append("2", null);
      cg_start_level.append("3", null);
      cg_start_level.append("4", null);
      cg_start_level.append("5", null);
      cg_start_level.append("6", null);
      append(cg_start_level);
      // start_level counts from 1 but choice indices count from 0, so level 3 selects index 2. It
      // must stay within 1 to 6.
      cg_start_level.setSelectedIndex(start_level - 1,true);

      loadUI();

      ok = new Command("OK", Command.OK, 0);
      cancel = new Command("Cancel", Command.CANCEL, 1);
      addCommand(ok);
      addCommand(cancel);
      setCommandListener(this);
   }

   /**
    * Cancel, like any command other than OK, leaves the stored settings as they were.
    */
   public void commandAction(Command c, Displayable d) {
      if (c == ok){
         // Save options before continuing.
         sound = cg1.isSelected(0);
         // speed stores the choice index, from 0 for "Very fast" to 5 for "Very sluggish".
         speed = cg2.getSelectedIndex();
         // Converts back to the 1-based level number.
         start_level = cg_start_level.getSelectedIndex() + 1;
      }

      // In any case, return to the previous screen. 
      dpy.setCurrent(prev);
   }

   void loadUI() {
      cg1.setSelectedIndex(sound ? 0 : 1, true);
      cg2.setSelectedIndex(speed, true);
      cg_start_level.setSelectedIndex(start_level - 1,true);
   }
}
