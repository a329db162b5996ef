/*
 * Maps a sample value to a colour channel level by running its Program with that value as x.
 */
package tilt.textures;

public class Intensity {
   public Program program;
   public String description;
   public static Intensity [] intensity=new Intensity[16];

   public Intensity(String description) {
      this.description=description;
      program=new Program(description);
   }

   int getValueAt(int a) {
      program.x=a;
      return program.getFirstArgument();
   }

   /**
    * Dropping the low two bits turns 1020 into 255.
    */
   int getColourAt(int a) {
      return getValueAt(a)>>2;
   }
}
