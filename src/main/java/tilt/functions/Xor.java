package tilt.functions;

import tilt.textures.Program;

/**
 * The bitwise exclusive or of two values: Xor(a, b).
 */
public class Xor extends Function {
   public int getValue(Program prog) {
      return prog.getArgument() ^ prog.getArgument();
   }
}
