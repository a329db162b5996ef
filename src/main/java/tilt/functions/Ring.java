package tilt.functions;

import tilt.textures.Program;

/**
 * As a value, a minus b: Sub(a, b). As a drawing, the band centred on x, y between the outer and
 * the inner radius: Rng(t, x, y, outer, inner).
 */
public class Ring extends Circle {
   private int inner;

   public int getValue(Program prog) {
      return prog.getArgument() - prog.getArgument();
   }

   void readShape(Program prog) {
      super.readShape(prog);
      inner = prog.getArgument();
   }

   boolean covers(int px, int py) {
      int dx = px - x, dy = py - y;

      return super.covers(px, py) && dx * dx + dy * dy >= inner * inner;
   }
}
