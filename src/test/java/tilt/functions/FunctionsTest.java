/*
 * The tests check texture programs: value expressions read from prefix text, shapes painted into
 * cell images, cos, and the error for an unknown token. Textures come from the start level, loaded
 * by an arena built once on the started phone. Cells are 16 by 16, so a pixel index is row * 16 +
 * column.
 */
package tilt.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import tilt.Phone;
import tilt.arena.Arena;
import tilt.arena.Obj;
import tilt.textures.Program;
import tilt.textures.Texture;
import tilt.utilities.Utilities;

public class FunctionsTest {
   static Arena arena;

   @BeforeClass
   public static void loadTextures() {
      Phone.start();
      Phone.park();
      // The arena loads the textures of the start level.
      arena = new Arena(Phone.game);
      // Program images take their size from these static cell sizes.
      Arena.cell_width = Arena.cell_height = 16;
   }

   @Test
   public void valueFunctionsNestInPrefixOrder() {
      // Three programs separated by spaces, each read by one getArgument call in turn.
      Program prog = new Program("Add(Mul(X,2),LSR(Y,1)) Sub(Max(Saw(X),Y),Min(Xor(6,3),And(7,Or(8,1)))) Sqw(LSL(X,3))");

      prog.x = 100;
      prog.y = 300;
      // With x 100 and y 300, Mul(X,2) is 200 and LSR(Y,1) is 150.
      assertEquals(200 + 150, prog.getArgument());
      // Min(Xor(6,3), And(7,Or(8,1))) is Min(5, 1) = 1, and Max gives 300.
      assertEquals(300 - 1, prog.getArgument());
      // 800 is in the second half of the period.
      assertEquals(0, prog.getArgument());
   }

   @Test
   public void aCircleIsPaintedFromItsTextureOverTheBackground() {
      Program circle = new Program("Cir(10,512,512,300)");
      int[] sprite = circle.getImageData().data;
      // Row 8, column 8: the centre pixel.
      int centre = 8 * 16 + 8;

      assertEquals(Texture.getTexture(10, 16, 16).image.data[centre], sprite[centre]);
      // Pixel 0's centre maps to (32, 32), outside radius 300, so it stays 0.
      assertEquals(0, sprite[0]);

      Obj.SMILEY.program = circle;
      // The smiley's program is replaced and the cache reset, so getImage builds the composite
      // again.
      Utilities.resetCache();
      int[] composite = new int[16 * 16];
      arena.getImage(Obj.BACKGROUND, Obj.SMILEY).getRGB(composite, 0, 16, 0, 0, 16, 16);
      // Where the sprite is 0, the background shows through.
      assertEquals(Obj.BACKGROUND.program.getImageData().data[0], composite[0]);
      assertEquals(sprite[centre], composite[centre]);
   }

   @Test
   public void eachShapePaintsItsOwnPixelsOnly() {
      String[] shapes = {"Rng(10,512,512,512,256)", "Rct(10,0,0,511,1023)", "Dia(10,512,512,512)", "Chq(10,2)"};
      // The centre, a corner and the middle of the left edge, painted (#) or not (-)
      String[] painted = {"--#", "-##", "#-#", "##-"};
      // These pixels' centres map to (544, 544), (32, 32) and (96, 544); for Chq(10,2) the left
      // edge gives 0 + 1, an odd sum, so it is not painted.
      int[] pixels = {8 * 16 + 8, 0, 8 * 16 + 1};

      for (int i = 0; i < shapes.length; i++) {
         int[] data = new Program(shapes[i]).getImageData().data;
         String seen = "";
         for (int p = 0; p < pixels.length; p++)
            seen += data[pixels[p]] == 0 ? "-" : "#";
         assertEquals(shapes[i], painted[i], seen);
      }
   }

   @Test
   public void cosIsContinuousAndNeverNegative() {
      for (int angle = 0; angle < 1024; angle++) {
         int value = Utilities.cos(angle);
         assertTrue(value >= 0 && value <= 1023);
         // Neighbouring angles differ by at most 8, which also compares angle 1023 with 1024.
         assertTrue(Utilities.abs(value - Utilities.cos(angle + 1)) <= 8);
      }
   }

   @Test
   public void anUnknownTokenThrowsNamingIt() {
      try {
         // The unknown token sits inside an argument list, and the constructor already throws on
         // it.
         new Program("Add(X,Wobble)");
         fail();
      } catch (RuntimeException e) {
         assertTrue(e.getMessage().indexOf("Wobble") >= 0);
      }
   }
}
