package tilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import tilt.arena.Arena;

public class TiltTest {
   @Test
   public void startsOnTheGameCanvasWithTheStartLevel() {
      Phone.start();
      // Phone.start keeps the screen that tilt.Tilt made current: the game canvas.
      assertNotNull(Phone.game);
      assertEquals(Arena.FIRST_LEVEL, Phone.game.arena.level);
   }
}
