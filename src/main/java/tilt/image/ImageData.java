/*
 * Holds a width by height grid of packed pixels, stored row by row, which other code fills
 * directly and then turns into a platform Image.
 */
package tilt.image;

import javax.microedition.lcdui.Image;

import tilt.utilities.Utilities;

public class ImageData {
   public int width, height;
   public int[] data;
   public Image image;

   public ImageData(int width, int height) {
      set(width, height, new int[width * height]);
   }

   ImageData(int width, int height, int[] data) {
      set(width, height, data);
   }

   /**
    * Weights each pixel pair by the top byte of a's pixel, and b must hold at least as many pixels
    * as a.
    */
   public ImageData(ImageData a, ImageData b) {
      set(a.width, a.height, new int[a.width * a.height]);

      for(int i = 0; i < data.length; i++) {
         int v = a.data[i];
         data[i] = Utilities.combinePixels(v, b.data[i], v >>> 24);
      }
   }

   void set(int width, int height, int[] data) {
      this.width = width;
      this.height = height;
      this.data = data;
   }

   public Image getImage() {
      // The Image is built only once and with alpha processing off, so later edits to data do not
      // show in it.
      if(image == null)
         image = Image.createRGBImage(data, width, height, false);

      return(image);
   }
}
