package tilt.functions;

import tilt.textures.Program;

/**
 * 1023 for the first half of each 1024 period of a, 0 for the second: Sqw(a).
 */
public class SquareWave extends Function {
   public int getValue(Program prog) {
      return (prog.getArgument() & 1023) < 512 ? 1023 : 0;
   }
}
