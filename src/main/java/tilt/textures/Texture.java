/*
 * Builds a coloured cell image by looking up a bump map and a palette by index, then passing each
 * bump sample through the palette's three Intensity curves. The result is cached on each table
 * entry and rebuilt when the requested size differs or after removeImages.
 */
package tilt.textures;

import tilt.image.ImageData;

public class Texture {
   public int bump_map, palette;
   public ImageData image;
   public static Texture [] texture=new Texture[16];

   public Texture(int bump_map, int palette) {
      this.bump_map=bump_map;
      this.palette=palette;
   }

   public static Texture getTexture(int number, int width, int height) {
      Texture tex = texture[number];
      if(tex.image==null || tex.image.width!=width || tex.image.height!=height)
         tex.image=tex.makeTexture(width,height);

      return tex;
   }

   ImageData makeTexture(int width, int height) {
      // getBumpMap returns a map of the same width and height, which keeps the per-pixel loop in
      // applyColourMap within both arrays.
      BumpMap bump = BumpMap.getBumpMap(bump_map,width,height);
      Palette palette = Palette.palette[this.palette];

      image = new ImageData(width, height);

      applyColourMap(image, bump, palette);

      return image;
   }

   static void applyColourMap(ImageData image, BumpMap bump, Palette palette) {
      int [] b_data;
      int [] data;
      Intensity r_i, g_i, b_i;

      b_data = bump.image.data;
      data = image.data;

      r_i = Intensity.intensity[palette.intensity_red];
      g_i = Intensity.intensity[palette.intensity_green];
      b_i = Intensity.intensity[palette.intensity_blue];

      for(int i = 0; i < b_data.length; i++) {
         data[i] = getColour(b_data[i], r_i, g_i, b_i);
      }
   }

   static int getColour(int val, Intensity r_i, Intensity g_i, Intensity b_i) {
      int r = r_i.getColourAt(val),
         g = g_i.getColourAt(val),
         b = b_i.getColourAt(val);
      
      // Packs an opaque ARGB pixel, so r 255, g 128 and b 0 give 0xffff8000. The channels are not
      // masked, so each must lie in 0..255.
      return 0xff000000 | r<<16 | g<<8 | b;
   }

   /**
    * This method forces all texture map images to be resampled.
    */

   public static void removeImages() {
      Texture texture_map;
      int index;

      // Clearing image makes the next getTexture call rebuild it, and empty slots are skipped.
      for(index = texture.length; --index >= 0; ) {
         texture_map = texture[index];
         if(texture_map != null) {
            texture_map.image = null;
         }
      }
   }
}
