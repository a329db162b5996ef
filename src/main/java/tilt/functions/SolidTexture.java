package tilt.functions;

import tilt.image.ImageData;
import tilt.textures.Program;
import tilt.textures.Texture;
import tilt.utilities.Utilities;

/**
 * As a value, a shifted right by b: LSR(a, b). As a drawing, the whole image from texture t:
 * Txt(t).
 */
public class SolidTexture extends Function {
   public int getValue(Program prog) {
      return prog.getArgument() >> prog.getArgument();
   }

   public void performAction(Program prog) {
      ImageData image = prog.image_data;
      Utilities.copyCompletely(Texture.getTexture(prog.getArgument(), image.width, image.height).image.data, image.data);
   }
}
