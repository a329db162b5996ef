package tilt.functions;

import tilt.textures.Program;

/**
 * The bitwise or of two values: Or(a, b).
 */
public class Or extends Function {
   public int getValue(Program prog) {
      return prog.getArgument() | prog.getArgument();
   }
}
