/*
 * Samples a parsed Program over a square domain of DOMAIN_SIZE units into a pixel grid. Each entry
 * of the shared bump_map table caches its own grid and rebuilds it when the requested size
 * changes.
 */
package tilt.textures;

import tilt.image.ImageData;

public class BumpMap {
   public Program program;
   public ImageData image;
   public String description;
   public final static int DOMAIN_SIZE = 1024;
   public static BumpMap [] bump_map=new BumpMap[16];

   public BumpMap(String description) {
      this.description = description;
      this.program = new Program(description);
      this.image = null;
   }

   static BumpMap getBumpMap(int number, int width, int height) {
      BumpMap bump = bump_map[number];

      if(bump.image==null || bump.image.width!=width || bump.image.height!=height) {
         bump.image = bump.makeBumpMap(width,height);
      }

      return bump;
   }

   ImageData makeBumpMap(int cols,int lines) {
      int [] data;
      int dpos;
      int dx,dy;
      int line,col;
      ImageData image;

      image = new ImageData(cols, lines);
      data = image.data;

      // This is the step per pixel: 32 columns give a dx of 32, so x takes 0, 32, ..., 992. Sizes
      // above 1024 give a step of 0, and a size of zero divides by zero.
      dx = DOMAIN_SIZE/cols;
      dy = DOMAIN_SIZE/lines;

      dpos=0;
      // Rows run in the outer loop and columns in the inner one, so data fills row by row from the
      // top left.
      for(program.y=0, line=lines;--line>=0;program.y+=dy) {
         for(program.x=0, col=cols;--col>=0;program.x+=dx) {
            data[dpos++]=program.getFirstArgument();
         }
      }

      return image;
   }

   /**
    * Discards the cached images of all bump map programs,
    * so that they get regenerated.
    */

   public static void removeImages() {
      BumpMap bump;
      int index;

      for(index = bump_map.length; --index >= 0; ) {
         bump = bump_map[index];
         if(bump != null) {
            // Clears each program's image_data, so a later Program.getImage or getImageData calls
            // makeImage again.
            bump.program.image_data = null;
         }
      }
   }
}
