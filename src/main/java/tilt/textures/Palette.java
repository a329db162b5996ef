/*
 * Names the curve for each of red, green and blue by its index into Intensity.intensity.
 */
package tilt.textures;

public class Palette {
   public int intensity_red;
   public int intensity_green;
   public int intensity_blue;
   public static Palette [] palette=new Palette[16];

   public Palette(int r, int g, int b) {
      intensity_red = r;
      intensity_green = g;
      intensity_blue = b;
   }
}
