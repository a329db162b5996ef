package tilt.functions;

import tilt.textures.Program;
import tilt.utilities.Utilities;

/**
 * The larger of two values: Max(a, b).
 */
public class Max extends Function {
   public int getValue(Program prog) {
      return Utilities.max(prog.getArgument(), prog.getArgument());
   }
}
