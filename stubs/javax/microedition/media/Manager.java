/*
 * Stand-in for the phone's tone device, not the real media Manager: MicroEmulator's own
 * createPlayer(String) gives null. It stands before MicroEmulator's jar on the classpath, has only
 * the member the game calls, and hands on to MicroEmulator's tone-sequence player.
 */
package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTonePlayer;

public final class Manager {

   /**
    * Gives a tone-sequence player. Its control is found by its short name "ToneControl" or, as
    * MMAPI also allows, by the fully-qualified one.
    */
   public static Player createPlayer(String locator) throws IOException, MediaException {
      return new PCTonePlayer() {
         public Control getControl(String type) {
            return super.getControl(type.substring(type.lastIndexOf('.') + 1));
         }
      };
   }
}
