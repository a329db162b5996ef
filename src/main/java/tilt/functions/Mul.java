package tilt.functions;

import tilt.textures.Program;

/**
 * The product of two values: Mul(a, b).
 */
public class Mul extends Function {
   public int getValue(Program prog) {
      return prog.getArgument() * prog.getArgument();
   }
}
