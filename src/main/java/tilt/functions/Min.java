package tilt.functions;

import tilt.textures.Program;
import tilt.utilities.Utilities;

/**
 * The smaller of two values: Min(a, b).
 */
public class Min extends Function {
   public int getValue(Program prog) {
      return Utilities.min(prog.getArgument(), prog.getArgument());
   }
}
