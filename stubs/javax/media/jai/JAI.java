/*
 * Stand-in for the Java Advanced Imaging class of this name, which no package registry here
 * serves. It holds only the member that net.pellara.util.vectoroutput.PNG calls, and hands the
 * work on to javax.imageio.
 */
package javax.media.jai;

import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /**
     * Runs the "encode" operation: writes image to stream in the named format. The stream is left
     * open for its owner to close.
     */
    public static void create(String operation, RenderedImage image, OutputStream stream,
                              String format, PNGEncodeParam param) throws IOException {
        if (!operation.equals("encode")) {
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        }
        if (!ImageIO.write(image, format, stream)) {
            throw new IOException("No writer for format " + format);
        }
        stream.flush();
    }
}
