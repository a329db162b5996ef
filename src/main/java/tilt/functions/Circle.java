package tilt.functions;

import tilt.textures.Program;

/**
 * As a value, a shifted left by b: LSL(a, b). As a drawing, a filled circle centred on x, y with
 * radius r: Cir(t, x, y, r).
 */
public class Circle extends Function {
   int x, y, r;

   public int getValue(Program prog) {
      return prog.getArgument() << prog.getArgument();
   }

   void readShape(Program prog) {
      x = prog.getArgument();
      y = prog.getArgument();
      r = prog.getArgument();
   }

   boolean covers(int px, int py) {
      int dx = px - x, dy = py - y;

      return dx * dx + dy * dy <= r * r;
   }
}
