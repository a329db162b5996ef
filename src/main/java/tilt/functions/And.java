package tilt.functions;

import tilt.textures.Program;

/**
 * The bitwise and of two values: And(a, b).
 */
public class And extends Function {
   public int getValue(Program prog) {
      return prog.getArgument() & prog.getArgument();
   }
}
