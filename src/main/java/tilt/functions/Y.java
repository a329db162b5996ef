package tilt.functions;

import tilt.textures.Program;

/**
 * The y input of the program: Y.
 */
public class Y extends Function {
   public int getValue(Program prog) {
      return prog.y;
   }
}
