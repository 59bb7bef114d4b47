/*
 * Renders Java2D shapes into an RGB raster image and encodes it as PNG through JAI. The
 * constructors hand the drawing bounds to the shared base class. prepare allocates the image,
 * paints the background, and installs the inherited transform and quality hints. Each strokeShape
 * or fillShape call then applies the stored color and an alpha composite before drawing. prepare
 * must run before any drawing or setStroke call, and finish encodes the image once all drawing is
 * done.
 */
package net.pellara.util.vectoroutput;

import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.media.jai.JAI;

public class PNG extends AbstractOutput {

    private BufferedImage renderedImage;
    private Graphics2D graphics;

    public PNG(File outFile, Color backgroundColor, double llx, double lly, double urx, double ury) throws IOException {
        // Derives the pixel size from the bounds: llx 10, lly 10, urx 100, ury 450 gives a 90 by
        // 440 image.
        this(outFile, backgroundColor, (urx-llx), (ury-lly), llx, lly, urx, ury);
    }

    public PNG(File outFile, Color backgroundColor, double width, double height, double llx, double lly, double urx, double ury) throws IOException {
        // the y bounds are passed in swapped order, so ury lands on the image's top row
        super(outFile, backgroundColor, width, height, llx, ury, urx, lly);
    }

    public void prepare() throws IOException {
        // Rounds partial pixels up so the bounds fit, e.g. a width of 90.5 gives 91 columns;
        // TYPE_INT_RGB has no alpha channel, so transparency only blends against pixels already
        // drawn.
        renderedImage = new BufferedImage((int) Math.ceil(width), (int) Math.ceil(height), BufferedImage.TYPE_INT_RGB);
        graphics = renderedImage.createGraphics();

        // handle background
        if (backgroundColor != null) {
            setFillColor(backgroundColor);
        } else {
            // With no background given, the field is set to white, which is the color painted
            // below.
            backgroundColor = Color.white;
        }
        graphics.setBackground(backgroundColor);
        graphics.setColor(backgroundColor);
        // Painted before setTransform, so this rectangle is in raw pixel coordinates and covers
        // the whole image.
        graphics.fill(new Rectangle2D.Double(0.0d, 0.0d,
                                             Math.ceil(width),
                                             Math.ceil(height)));
        graphics.setColor(strokeColor);

        graphics.setTransform(transform);

        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
        	        RenderingHints.VALUE_ANTIALIAS_ON);
        rh.put(RenderingHints.KEY_INTERPOLATION,
        	       RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        rh.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        rh.put(RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        graphics.setRenderingHints(rh);
    }

    public void finish() throws IOException {
        // Encodes the whole image in one pass, so anything drawn after this call is not written.
        JAI.create("encode", renderedImage, outStream, "PNG", PNGEncodeParam.getDefaultEncodeParam(renderedImage));
    }

    public void setStrokeColor(Color color) {
        strokeColor = color;
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    public void setStroke(Stroke stroke) {
        graphics.setStroke(stroke);
    }

    public void setStrokeTransparency(double strokeTransparency) {
        this.strokeTransparency = strokeTransparency;
    }

    public void setFillTransparency(double fillTransparency) {
        this.fillTransparency = fillTransparency;
    }

    public void strokeShape(Shape s) throws IOException {
        graphics.setColor(strokeColor);
        // strokeTransparency acts as the alpha: 1.0 draws opaque, 0.0 draws nothing, and values
        // outside 0 to 1 make AlphaComposite.getInstance throw IllegalArgumentException.
        AlphaComposite ac =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                       (float) strokeTransparency);
        graphics.setComposite(ac);
        graphics.draw(s);
    }

    public void fillShape(Shape s) throws IOException {
        // Color and composite are set on every call because fill and stroke share the same
        // Graphics2D state.
        graphics.setColor(fillColor);
        AlphaComposite ac =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                       (float) fillTransparency);
        graphics.setComposite(ac);
        graphics.fill(s);
    }

    public static void main(String[] args) {
        File out = new File(args[0]);
        try {
            // Demo: args[0] names the output file, and the null background is painted white by
            // prepare.
            PNG png = new PNG(out, null,
                                      10.0d, 10.0d,
                                      100.0d, 450.0d);
            png.prepare();
            png.setFillColor(Color.red);
            png.fillShape(new Rectangle2D.Double(15.0d, 15.0d,
                                                 20.0d, 420.0d));
            png.setStrokeColor(Color.blue);
            png.strokeShape(new Ellipse2D.Double(20.0d, 20.0d,
                                                 10.0d, 410.0d));
            png.drawShape(new Ellipse2D.Double(40.0d, 40.0d,
                                               40.0d, 200.0d));
            png.finish();
        } catch (IOException ie) {
            System.err.println("Caught IO Exception" + ie.getMessage());
            ie.printStackTrace();
        }
    }
}
