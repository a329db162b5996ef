package tilt.functions;

import tilt.textures.Program;
import tilt.utilities.Utilities;

/**
 * As a value, Utilities.cos of a: Cos(a). As a drawing, a filled rectangle from corner x0, y0 to
 * corner x1, y1: Rct(t, x0, y0, x1, y1).
 */
public class Rectangle extends Function {
   private int x0, y0, x1, y1;

   public int getValue(Program prog) {
      return Utilities.cos(prog.getArgument());
   }

   void readShape(Program prog) {
      x0 = prog.getArgument();
      y0 = prog.getArgument();
      x1 = prog.getArgument();
      y1 = prog.getArgument();
   }

   boolean covers(int px, int py) {
      return px >= x0 && px <= x1 && py >= y0 && py <= y1;
   }
}
