package tilt.functions;

import tilt.textures.Program;
import tilt.utilities.Utilities;

/**
 * As a value, a plus b: Add(a, b). As a drawing, the pixels within r of x, y counted across plus
 * down: Dia(t, x, y, r).
 */
public class Diamond extends Circle {
   public int getValue(Program prog) {
      return prog.getArgument() + prog.getArgument();
   }

   boolean covers(int px, int py) {
      return Utilities.abs(px - x) + Utilities.abs(py - y) <= r;
   }
}
