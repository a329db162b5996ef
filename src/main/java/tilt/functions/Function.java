package tilt.functions;

import tilt.image.ImageData;
import tilt.textures.Program;
import tilt.textures.Texture;
import tilt.utilities.Utilities;

/**
 * One token of a texture program, with a value meaning and a drawing meaning. Arguments are the
 * expressions that follow it, read in order with prog.getArgument(). Values, coordinates and sizes
 * are in 0 to 1023, across the cell whatever its pixel size.
 *
 * As a value this is Saw(a); as a drawing it is Chq(t, n), an n by n checkerboard whose alternate
 * squares are painted from texture t.
 */
public class Function {
   private int squares;

   public int getValue(Program prog) {
      return Utilities.saw(prog.getArgument());
   }

   /**
    * Reads the texture and the shape, then paints from the texture each pixel of the image that
    * the shape covers. The other pixels are left as they are.
    */
   public void performAction(Program prog) {
      ImageData image = prog.image_data;
      int[] texture = Texture.getTexture(prog.getArgument(), image.width, image.height).image.data;

      readShape(prog);
      for(int y = 0, i = 0; y < image.height; y++) {
         for(int x = 0; x < image.width; x++, i++) {
            // The pixel's centre, in the 0 to 1023 domain.
            if(covers((2 * x + 1) * 512 / image.width, (2 * y + 1) * 512 / image.height))
               image.data[i] = texture[i];
         }
      }
   }

   void readShape(Program prog) {
      squares = prog.getArgument();
   }

   boolean covers(int x, int y) {
      return ((((x * squares) >> 10) + ((y * squares) >> 10)) & 1) == 0;
   }
}
