/*
 * Runs the PNG, EPS and PDF sample programs on temporary files and checks their output, then
 * checks the region-to-page transform from AbstractOutput.getMap. Each sample test passes a file
 * path as the sole argument to that writer's main method, then reads the file back as an image or
 * as text. The map test checks corners only: each source corner must land on the matching target
 * corner.
 */
package net.pellara.util.vectoroutput;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The writers' sample pictures and the page mapping they share. */
public class VectorOutputTest {

    static File temp(String suffix) throws Exception {
        return Files.createTempFile("sample", suffix).toFile();
    }

    static String text(File file) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so the byte offsets stored in the PDF can
        // be used directly as string indexes.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void pngSampleLandsAtItsCoordinates() throws Exception {
        File file = temp(".png");
        PNG.main(new String[] { file.getPath() });
        BufferedImage image = ImageIO.read(file);
        assertEquals(90, image.getWidth());
        assertEquals(440, image.getHeight());
        // The red rectangle runs from x = 15 to 35 with the view starting at x = 10.
        assertEquals(Color.red.getRGB(), image.getRGB(7, 300));
        assertEquals(Color.white.getRGB(), image.getRGB(3, 300));
        assertEquals(Color.white.getRGB(), image.getRGB(27, 300));
        // It runs from y = 15 to 435 with y up, from the image's top row at y = 450.
        assertEquals(Color.red.getRGB(), image.getRGB(7, 432));
        assertEquals(Color.white.getRGB(), image.getRGB(7, 8));
    }

    @Test
    public void epsSampleHasItsBoundingBox() throws Exception {
        File file = temp(".eps");
        Postscript.main(new String[] { file.getPath() });
        String eps = text(file);
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
        assertTrue(eps.contains("%%BoundingBox: 0 0 612 612\n"));
        assertTrue(eps.contains("0.0 0.0 1.0 setrgbcolor"));
        assertTrue(eps.trim().endsWith("%%EOF"));
    }

    @Test
    public void pdfSampleCrossReferencesEachObject() throws Exception {
        File file = temp(".pdf");
        PDF.main(new String[] { file.getPath() });
        String pdf = text(file);
        assertTrue(pdf.startsWith("%PDF-1.3"));
        Matcher start = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
        assertTrue(start.find());
        // The number after startxref is the byte offset of the xref table, which lists the free
        // entry 0 plus objects 1 to 7.
        int xref = Integer.parseInt(start.group(1));
        assertTrue(pdf.startsWith("xref\n0 8\n", xref));
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n \n").matcher(pdf.substring(xref));
        // Each entry's ten-digit offset must point exactly at the header of the next numbered
        // object, in order from 1 to 7.
        for (int object = 1; object <= 7; object++) {
            assertTrue(entry.find());
            assertTrue(pdf.startsWith(object + " 0 obj\n", Integer.parseInt(entry.group(1))));
        }
        // The body of object 6 begins with the stream's byte count, so adding that count to the
        // end of "stream\n" must land on "endstream".
        Matcher length = Pattern.compile("6 0 obj\n(\\d+)\n").matcher(pdf);
        assertTrue(length.find());
        int stream = pdf.indexOf("stream\n") + "stream\n".length();
        assertTrue(pdf.startsWith("endstream", stream + Integer.parseInt(length.group(1))));
    }

    @Test
    public void mapFitsTheRegionAndKeepsEachAxisDirection() {
        // The 300 by 300 region must fit inside 612 by 792, so the scale is the smaller ratio, 612
        // / 300 = 2.04, and (400, 400) lands at (612, 612).
        AffineTransform page = AbstractOutput.getMap(100, 100, 400, 400, 0, 0, 612, 792);
        assertEquals(new Point2D.Double(0, 0), page.transform(new Point2D.Double(100, 100), null));
        assertEquals(new Point2D.Double(612, 612), page.transform(new Point2D.Double(400, 400), null));

        // Here x runs from -1 to 7 and y from 6 down to -2, both spans 8, so the scale is 400 / 8
        // = 50 and y flips sign.
        AffineTransform image = AbstractOutput.getMap(-1, 6, 7, -2, 0, 0, 400, 400);
        assertEquals(new Point2D.Double(0, 0), image.transform(new Point2D.Double(-1, 6), null));
        assertEquals(new Point2D.Double(400, 400), image.transform(new Point2D.Double(7, -2), null));
    }
}
