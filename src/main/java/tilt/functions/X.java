package tilt.functions;

import tilt.textures.Program;

/**
 * The x input of the program: X.
 */
public class X extends Function {
   public int getValue(Program prog) {
      return prog.x;
   }
}
