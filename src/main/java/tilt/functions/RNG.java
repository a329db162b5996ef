package tilt.functions;

import tilt.textures.Program;
import tilt.utilities.Utilities;

/**
 * A random value from 0 to a - 1: Rnd(a).
 */
public class RNG extends Function {
   public int getValue(Program prog) {
      return Utilities.random.nextInt(prog.getArgument());
   }
}
