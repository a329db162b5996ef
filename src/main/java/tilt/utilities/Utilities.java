package tilt.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import tilt.arena.Obj;
import tilt.gui.Options;
import tilt.image.ImageData;

public abstract class Utilities {

    public static Random random = new Random();

    private static Player tone_player;
    private static ToneControl tone_control;

    public static ImageData[][] cache;

    static {
        resetCache();
    }

    private Utilities() {
    }

    public static void resetCache() {
        cache = new ImageData[6][32];
    }

    public static void copyCompletely(int[] from, int[] to) {
        // The target array must be at least as long as the source.
        System.arraycopy(from, 0, to, 0, from.length);
    }

    public static int combinePixels(int front, int back, int alpha) {
        // The ends are exact here because the weights sum to 255, not 256, so the blend below
        // would turn full 255 into 254.
        if (alpha == 0) {
            return back;
        } else if (alpha == 0xff) {
            return front;
        } else {
            int alphacomp = 0xff - alpha;
            // Each channel is weighted by alpha and 255 - alpha, then divided by 256 with shifts,
            // and the result is always opaque. For example, front red 255 over back red 0 at alpha
            // 128 gives 32640 >> 8 = 127.
            return
                    (((((front >> 16) & 0xFF) * alpha + ((back >> 16) & 0xFF) * alphacomp) << 8) & 0xFF0000) |
                    ((((front >> 8) & 0xFF) * alpha + ((back >> 8) & 0xFF) * alphacomp) & 0xFF00) |
                    ((((front & 0xFF) * alpha + (back & 0xFF) * alphacomp) >> 8) & 0xFF) |
                    0xFF000000;
        }
    }


    public static String byteArrayToStringNoCR(byte[] data) {
        int length = data.length;
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < length; i++) {
            // Each byte becomes one char from 0 to 255, and dropping 0x0D turns CRLF line ends
            // into LF.
            char letter = (char) (data[i] & 0xFF);
            if (letter != 0x0D) {
                buffer.append(letter);
            }
        }

        return buffer.toString();
    }

    /**
     * Extract a String "sandwiched" between two Strings found in a larger string.
     */
    public static String getSandwichedString(String source, String start, String end) {
        // Find start index.
        int start_index = source.indexOf(start);

        // If start key not found then exit.
        if (start_index < 0) {
            return null;
        }

        // Increase index to get the start of the useful String.
        start_index += start.length();
        // Find end key.
        int end_index = source.indexOf(end, start_index);
        // If end key not found then exit.
        if (end_index < 0) {
            return null;
        }

        // Extract String.
        return source.substring(start_index, end_index);
    }


    public static byte[] getByteArray(Class c, String filename) {
        byte[] buffer;

        // Read the resource into a byte array.
        try {
            InputStream is = c.getResourceAsStream(filename);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int blen = 1024;
            buffer = new byte[blen];

            int br;
            while ((br = is.read(buffer, 0, blen)) > -1) {
                baos.write(buffer, 0, br);
            }
            baos.close();
            buffer = baos.toByteArray();
            is.close();

        } catch (IOException e) {
            log(e.getMessage());
            return null;
        }

        return buffer;
    }

    public static Image getCachedImage(int client_id, int partner_id) {
        // The cache is indexed partner first, so partner_id must be below 6 and client_id below
        // 32. Each pair is built once, until resetCache.
        if (cache[partner_id][client_id] == null) {
            ImageData client = Obj.object[client_id].program.getImageData();
            ImageData partner = Obj.object[partner_id].program.getImageData();

            cache[partner_id][client_id] = new ImageData(client, partner);
        }

        return cache[partner_id][client_id].getImage();
    }

    public static void play(byte[] part) {
        int length = part.length;
        byte[] whole = new byte[length + 2];

        // Tone sequence version header.
        whole[0] = -2;
        whole[1] = 1;

        // The caller's bytes follow the header, so they must not carry a header of their own.
        System.arraycopy(part, 0, whole, 2, length);

        playInternal(whole);
    }

    public static void playInternal(byte[] sequence) {
        if (Options.sound) {
            if (tone_player == null) {
                openPlayer();
            }
            // The sequence can only be replaced while the player is not prefetched or started, so
            // it is deallocated first, which also cuts off any tone still playing.
            tone_player.deallocate();
            tone_control.setSequence(sequence);
            try {
                tone_player.start();
            } catch (MediaException e) {
            }
        }
    }

    private static void openPlayer() {
        try {
            tone_player = Manager.createPlayer("device://tone");
        } catch (IOException e) {
        } catch (MediaException e) {
        }
        try {
            // The player must be realized before the tone control is fetched from it.
            tone_player.realize();
        } catch (MediaException e) {
        }
        tone_control = (ToneControl) tone_player.getControl("javax.microedition.media.control.ToneControl");
    }


    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return value < 0 ? -value : value;
    }

    /**
     * Gets a cosine-like integer approximation of an angle given in 1024ths of a full turn.
     */
    public static int cos(int angle) {
        // Masking wraps any input, negative values included, into 0 to 1023, so -1 becomes 1023.
        angle &= 1024 - 1;
        if (angle < 256) {
            // The result is never negative and stays within 0 to 1023. For example, angle 128
            // gives 1023 - 128 = 895.
            return 1023 - quarterCos(angle);
        }
        if (angle < 512) {
            return quarterCos(512 - angle);
        }
        if (angle < 768) {
            return quarterCos(angle - 512);
        }

        return 1023 - quarterCos(1024 - angle);
    }

    private static int quarterCos(int angle) {
        // This is a parabola that maps 256 to 256 * 256 >> 7 = 512, where the branches meet.
        return (angle * angle) >> 7;
    }


    /**
     * Gets a triangle wave value of an angle.
     *
     * @param angle integer in range 0 to 1023
     * @return integer
     */
    public static int saw(int angle) {
        // Output goes 0 up to 1024 at angle 512 and back down to 2. For example, 768 gives 512.
        if (angle < 512) {
            return angle << 1;
        }
        return (1024 - angle) << 1;
    }

    /**
     * Find smaller of the two numbers.
     */
    public static int min(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    /**
     * Find larger of the two numbers.
     */
    public static int max(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }


    public static void log(String string) {
        System.out.println(string);
    }

    public static void delay() {
        // The loop count grows fast with speed. For example, speed 1 gives 2046 and speed 2 gives
        // 8184.
        int loops = (1023 << Options.speed) * Options.speed;
        for (int i = 0; i < loops; i++) {
            delay_sum += i;
        }
    }

    static int delay_sum;
}
