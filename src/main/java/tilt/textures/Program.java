/*
 * Parses a text description into a list of Function objects and evaluates that list. The
 * constructor splits the string into alphanumeric tokens and turns each token into one entry, with
 * numbers becoming constant functions. Evaluation walks the list with a shared instruction
 * pointer, which getArgument advances by one entry on each call. Callers set x and y before
 * calling getFirstArgument, which restarts from the first entry. makeImage creates a fresh
 * cell-sized ImageData and runs performAction until the pointer passes the end.
 */
package tilt.textures;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import tilt.arena.Arena;
import tilt.functions.And;
import tilt.functions.Circle;
import tilt.functions.Diamond;
import tilt.functions.Function;
import tilt.functions.Max;
import tilt.functions.Min;
import tilt.functions.Mul;
import tilt.functions.Or;
import tilt.functions.RNG;
import tilt.functions.Rectangle;
import tilt.functions.Ring;
import tilt.functions.SolidTexture;
import tilt.functions.SquareWave;
import tilt.functions.X;
import tilt.functions.Xor;
import tilt.functions.Y;
import tilt.image.ImageData;

/**
 * A program for generating an image.
 *
 * The program is executed again to make the image for every pixel.
 * Parameters which could vary between calls should be passed via
 * the relevant instance variables.
 */

public class Program {
   /**
    * These input coordinates are written by callers such as BumpMap and Intensity before each
    * evaluation.
    */
   public int x,y;
   public ImageData image_data;
   Vector program = new Vector(); // The list of Functions to perform
   private int instruction_pointer = 0; // Index in the list of Functions

   public Program(String str) {
      Vector list = splitIntoTokens(str);
      int size = list.size();

      for(int i = 0; i < size; i++) {
         parseToken((String)list.elementAt(i));
      }
   }

   /**
    * Appends exactly one entry per token, and an unknown name aborts construction with a
    * RuntimeException that includes the token.
    */
   private void parseToken(String token) {
      int value;

      // Is it a number?
      try {
         // A token that parses as a decimal integer becomes a function that always returns it.
         // Because '-' is a separator, only non-negative numbers reach this point.
         value = Integer.parseInt(token);
         program.addElement(new Function() {
            public int getValue(Program prog){ return value; }
         });
         return;
      } catch(NumberFormatException e) {
      }

      // Coordinates
      if("X".equals(token)) {
         program.addElement(new X());
         return;
      } else if("Y".equals(token)) {
         program.addElement(new Y());
         return;
      }

      // Minimum/maximum
      if("Min".equals(token)) {
         program.addElement(new Min());
         return;
      } else if("Max".equals(token)) {
         program.addElement(new Max());
         return;
      }

      // Types of texture
      if("LSR".equals(token))
         program.addElement(new SolidTexture());
      else if("Saw".equals(token))
         program.addElement(new Function());
      else if("Mul".equals(token))
         program.addElement(new Mul());
      else if("Rnd".equals(token))
         program.addElement(new RNG());
      else if("Or".equals(token))
         program.addElement(new Or());
      else if("And".equals(token))
         program.addElement(new And());
      else if("Txt".equals(token))
         program.addElement(new SolidTexture());
      else if("Cir".equals(token) || "LSL".equals(token))
         program.addElement(new Circle());
      else if("Rct".equals(token) || "Cos".equals(token))
         program.addElement(new Rectangle());
      else if("Rng".equals(token) || "Sub".equals(token))
         program.addElement(new Ring());
      else if("Dia".equals(token) || "Add".equals(token))
         program.addElement(new Diamond());
      else if("Sqw".equals(token))
         program.addElement(new SquareWave());
      else if("Xor".equals(token))
         program.addElement(new Xor());
      else if("Chq".equals(token))
         program.addElement(new Function());
      else
         throw new RuntimeException("Unk. tok:" + token);
   }

   /**
    * Splits on non-alphanumeric boundaries.
    */

   Vector splitIntoTokens(String str) {
      int start = 0, i, size;
      Vector list = new Vector();
      boolean token_started = false;

      // Any run of letters or digits is a token, so "Mul(X, 3)" yields Mul, X and 3, and repeated
      // separators produce no empty tokens.
      for(i = 0, size = str.length(); i < size; i++) {
         if(isSeparator(str.charAt(i))) {
            if(token_started)
               list.addElement(str.substring(start, i));
            token_started = false;
         } else {
            if(!token_started)
               start = i;
            token_started = true;
         }
      }

      if(token_started)
         list.addElement(str.substring(start)); // Finish off the last one

      return list;
   }

   boolean isSeparator(char ch) {
      // Only letters and digits count as token characters, so spaces, punctuation and signs such
      // as '-' all separate tokens.
      return !(Character.isLowerCase(ch) || Character.isUpperCase(ch) || Character.isDigit(ch));
   }

   int getFirstArgument() {
      // Restarting at zero lets each pixel evaluate the program again from its first entry.
      instruction_pointer = 0;
      return getArgument();
   }

   public Image getImage() {
      ensureImageData();
      return image_data.getImage();
   }

   public ImageData getImageData() {
      ensureImageData();
      return image_data;
   }

   private void ensureImageData() {
      if(image_data == null)
         makeImage();
   }

   /** Executes the next Function */

   public void performAction() {
      getFunction().performAction(this);
   }

   public int getArgument() {
      return getFunction().getValue(this);
   }

   /** Gets the next function, moving to the next in the program afterwards */

   private Function getFunction() {
      // The post-increment returns the current entry and then moves on, so each call consumes one
      // entry; reading past the end throws ArrayIndexOutOfBoundsException.
      return (Function) program.elementAt(instruction_pointer++);
   }

   public void makeImage() {
      // The size comes from Arena's cell dimensions at the time of the call.
      image_data = new ImageData(Arena.cell_width, Arena.cell_height);
      instruction_pointer = 0;

      int size = program.size();
      // The do-while runs the first entry even when the list is empty, so a program needs at least
      // one function.
      do {
         performAction();
      } while(instruction_pointer < size);
   }
}
