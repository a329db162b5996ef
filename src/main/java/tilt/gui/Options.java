/*
 * Edits three game settings kept in static fields, so the values outlive any one form and other
 * code reads them directly. The constructor builds three exclusive choice groups, copies the
 * current static values into them through loadUI, and registers the form as its own command
 * listener. OK copies the selections back into the statics, and both OK and Cancel then return to
 * the screen that was shown before.
 */
package tilt.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tilt.arena.Arena;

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
   ChoiceGroup cg_sound, cg_speed, cg_start_level;
   // Command objects
   Command ok, cancel;

   public Options(Display dpy, Displayable prev) {
      super("Options");
      this.dpy = dpy;
      this.prev = prev;

      cg_sound = new ChoiceGroup("Sound", Choice.EXCLUSIVE);
      cg_sound.append("On", null);
      cg_sound.append("Off", null);
      append(cg_sound);

      cg_speed = new ChoiceGroup("Speed", Choice.EXCLUSIVE);
      cg_speed.append("Very fast", null);
      cg_speed.append("Fast", null);
      cg_speed.append("Medium", null);
      cg_speed.append("Slow", null);
      cg_speed.append("Sluggish", null);
      cg_speed.append("Very sluggish", null);
      append(cg_speed);
      cg_speed.setSelectedIndex(speed,true);

      cg_start_level = new ChoiceGroup("Level", Choice.EXCLUSIVE);
      cg_start_level.append("1", null);
      cg_start_level.append("2", null);
      cg_start_level.append("3", null);
      cg_start_level.append("4", null);
      cg_start_level.append("5", null);
      cg_start_level.append("6", null);
      append(cg_start_level);
      // Levels are one-based while choice indices start at zero, so a start_level of 3 selects
      // index 2; a value outside 1..6 makes setSelectedIndex throw.
      cg_start_level.setSelectedIndex(start_level - 1,true);

      loadUI();

      ok = new Command("OK", Command.OK, 0);
      cancel = new Command("Cancel", Command.CANCEL, 1);
      addCommand(ok);
      addCommand(cancel);
      setCommandListener(this);
   }

   public void commandAction(Command c, Displayable d) {
      // Cancel skips the save and leaves the statics unchanged, although the choice groups still
      // hold whatever the user picked.
      if (c == ok){
         // Save options before continuing.
         sound = cg_sound.isSelected(0);
         speed = cg_speed.getSelectedIndex();
         start_level = cg_start_level.getSelectedIndex() + 1;
      }

      // In any case, return to the previous screen. 
      dpy.setCurrent(prev);
   }

   /**
    * Copies the static settings into the choice groups, mapping sound true to index 0 (On) and
    * false to index 1 (Off).
    */
   void loadUI() {
      cg_sound.setSelectedIndex(sound ? 0 : 1, true);
      cg_speed.setSelectedIndex(speed, true);
      cg_start_level.setSelectedIndex(start_level - 1,true);
   }
}
