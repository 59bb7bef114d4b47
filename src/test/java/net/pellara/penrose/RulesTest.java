/*
 * Checks the rules beneath the tiling directly on the model classes, with no window open. Covered
 * here are how forcing a bar moves a MusicalSequence's lower or upper bound, conversion between
 * bars and distances, and line crossing and clipping. Also covered are the ordering and box
 * duplication of IntersectionPoint, edge storage in PointGraph, parsing colors and flags from
 * text, and what the PNG, EPS and PDF exports contain. The render and painted helpers draw a
 * tiling into a fixed 280 by 280 white image and count the non-white pixels, so several tests
 * judge a drawing by whether anything was painted, or how much.
 */
package net.pellara.penrose;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

    @Test
    public void forcingMovesOneBoundAndOnlyOnce() {
        // A new sequence already counts bar 0 as forced, but not bar 1.
        MusicalSequence fresh = new MusicalSequence();
        assertTrue(fresh.isForced(0));
        assertFalse(fresh.isForced(1));

        MusicalSequence shortOne = new MusicalSequence();
        // A short bar at 1 raises the upper bound to 1 and leaves the lower bound at 0; forcing
        // the same bar again as long leaves the lower bound at 0, so a bar can move a bound only
        // once.
        shortOne.force(1, false);
        assertEquals(1, shortOne.getUpperX());
        assertEquals(0, shortOne.getLowerX());
        assertTrue(shortOne.isForced(1));
        shortOne.force(1, true);
        assertEquals(0, shortOne.getLowerX());

        MusicalSequence longOne = new MusicalSequence();
        // Forced as a long bar instead, bar 1 moves the lower bound.
        longOne.force(1, true);
        assertEquals(1, longOne.getLowerX());

        MusicalSequence negativeLong = new MusicalSequence();
        // On the negative side the roles swap: a long bar at -1 moves the upper bound to -1.
        negativeLong.force(-1, true);
        assertEquals(-1, negativeLong.getUpperX());
    }

    @Test
    public void forceAtDistancePicksTheNearestShortOrLongBar() {
        // Each distance is paired with the bar and kind it should force, so SHORT and LONG give
        // bar 1 short and long, and their negatives give bar -1. The second forceAtDistance
        // returns false because that bar is already forced, and both sequences must print the same
        // toString(-3, 6) window.
        double[] distances = { PenroseTiling.SHORT, PenroseTiling.LONG, -PenroseTiling.SHORT, -PenroseTiling.LONG };
        long[] bars = { 1, 1, -1, -1 };
        boolean[] longs = { false, true, false, true };
        for (int i = 0; i < distances.length; i++) {
            MusicalSequence byDistance = new MusicalSequence(), byBar = new MusicalSequence();
            assertTrue(byDistance.forceAtDistance(distances[i]));
            assertFalse(byDistance.forceAtDistance(distances[i]));
            byBar.force(bars[i], longs[i]);
            assertEquals(byBar.toString(-3, 6), byDistance.toString(-3, 6));
        }
    }

    @Test
    public void barsAndDistancesConvertBothWays() {
        // On the king configuration's first sequence, bars -5 to 20 survive the round trip through
        // barToDouble and doubleToBar. A position 0.3 past bar 7 still reads back as 7.
        MusicalSequence king = PenroseTiling.kingConfiguration().sequences[0];
        for (long bar = -5; bar <= 20; bar++) {
            assertEquals(bar, king.doubleToBar(king.barToDouble(bar)));
        }
        assertEquals(7, king.doubleToBar(king.barToDouble(7) + 0.3));
    }

    @Test
    public void linesCrossWhereBothEquationsHold() {
        // Each line is a point plus an angle in degrees, so the vertical line through the origin
        // meets the horizontal line through (0, 2) at (0, 2).
        Point2D crossing = FiveFold.getIntersection(new Point2D.Double(0, 0), 90, new Point2D.Double(0, 2), 0);
        assertEquals(new Point2D.Double(0, 2), crossing);
        // 45 degrees through (1, 1) is y = x and 135 degrees through (3, 0) is y = 3 - x, so they
        // meet where x = 3 - x, at (1.5, 1.5).
        crossing = FiveFold.getIntersection(new Point2D.Double(1, 1), 45, new Point2D.Double(3, 0), 135);
        assertEquals(1.5, crossing.getX(), 1e-9);
        assertEquals(1.5, crossing.getY(), 1e-9);
        // Two lines at the same 72 degree angle are parallel, so the result is null.
        assertNull(FiveFold.getIntersection(new Point2D.Double(0, 0), 72, new Point2D.Double(1, 1), 72));
    }

    @Test
    public void intersectionPointsLieInTheSearchedRectangle() {
        FiveFold sun = PenroseTiling.sunConfiguration();
        // The search box is half-open: every point must satisfy -3 <= x < 3 and -3 <= y < 3, and
        // both of its sequences must have its bar forced.
        SortedSet<?> points = sun.findIntersectionPoints(-3, -3, 3, 3);
        assertFalse(points.isEmpty());
        for (Object o : points) {
            IntersectionPoint p = (IntersectionPoint) o;
            assertTrue(p.x >= -3 && p.x < 3 && p.y >= -3 && p.y < 3);
            assertTrue(sun.isForced(p, p.seq1) && sun.isForced(p, p.seq2));
        }
        // Corners given in the opposite order give the same set.
        assertEquals(points, sun.findIntersectionPoints(3, 3, -3, -3));
    }

    @Test
    public void intersectionPointsSortByBoxAndDuplicateAtBoxEdges() {
        // compareTo puts the origin point before the one at (12, 0), and a point with its two
        // sequences and bars swapped compares as equal.
        MusicalSequence s1 = new MusicalSequence(0, 0, 0), s2 = new MusicalSequence(0, 0, 72);
        IntersectionPoint inner = new IntersectionPoint(s1, 1, s2, 2, 0, 0);
        IntersectionPoint outer = new IntersectionPoint(s1, 0, s2, 0, 12, 0);
        assertTrue(inner.compareTo(outer) < 0);
        assertEquals(0, inner.compareTo(new IntersectionPoint(s2, 2, s1, 1, 0, 0)));

        TreeSet<Object> set = new TreeSet<>();
        // The origin point adds one entry. The point at (4.5, 4.5) then takes the set from 1 to 5,
        // so it adds four entries, its duplicates at box edges.
        assertTrue(inner.addTo(set));
        assertEquals(1, set.size());
        new IntersectionPoint(s1, 3, s2, 3, 4.5, 4.5).addTo(set);
        assertEquals(5, set.size());
        // A point at (4.5, 0) has no box rectangle.
        assertNull(new IntersectionPoint(s1, 3, s2, 3, 4.5, 0).getBoxRect());
        assertEquals(-7.126627021, inner.getBoxRect().getX(), 1e-9);
    }

    @Test
    public void pointGraphKeepsEachEdgeOnce() {
        // Two points joined by a single edge, which is added in both directions.
        MusicalSequence s1 = new MusicalSequence(0, 0, 0), s2 = new MusicalSequence(0, 0, 72);
        IntersectionPoint a = new IntersectionPoint(s1, 0, s2, 0, 0, 0);
        IntersectionPoint b = new IntersectionPoint(s1, 1, s2, 0, 1, 0);
        PointGraph graph = new PointGraph();
        graph.add(a, b);
        graph.add(b, a);
        // The edge is kept once, filed under a as primary with b as its only secondary, so adding
        // (b, a) after (a, b) stores nothing new.
        assertArrayEquals(new IntersectionPoint[] { a }, graph.getPrimaries());
        assertArrayEquals(new IntersectionPoint[] { b }, graph.getSecondaries(a));

        PointGraph copy = new PointGraph();
        // removeAll with a copy empties the original, after which removing the a-b edge returns
        // null, while the copy still hands back the same a from removePrimary.
        copy.addAll(graph);
        graph.removeAll(copy);
        assertEquals(0, graph.getPrimaries().length);
        assertNull(graph.removeSecondary(a, b));
        assertSame(a, copy.removePrimary(a));
    }

    @Test
    public void colorsAndFlagsFromText() {
        // A color needs exactly three comma-separated integers; two parts, words or null each give
        // null.
        assertEquals(new Color(1, 2, 3), PenroseTiling.parseColor("1,2,3"));
        assertNull(PenroseTiling.parseColor("1,2"));
        assertNull(PenroseTiling.parseColor("red,green,blue"));
        assertNull(PenroseTiling.parseColor(null));

        PenroseTiling tiling = new PenroseTiling();
        Properties p = new Properties();
        p.setProperty("drawAxes", "true");
        p.setProperty("drawForced", "false");
        // drawKites given as yes still ends up true, and drawDarts, absent from the properties,
        // reads true.
        p.setProperty("drawKites", "yes");
        tiling.loadProperties(p);
        assertTrue(tiling.drawAxes());
        assertFalse(tiling.drawForced());
        assertTrue(tiling.drawKites());
        assertTrue(tiling.drawDarts());
    }

    @Test
    public void lineSegmentsAreClippedToTheBox() {
        // The horizontal line y = 1 is clipped to the box from (-2, -2) to (2, 2), so its ends are
        // at x = -2 and x = 2.
        Line2D line = MusicalSequence.getLineSegment(new Point2D.Double(0, 1), 0, -2, -2, 2, 2);
        assertEquals(new Point2D.Double(-2, 1), line.getP1());
        assertEquals(new Point2D.Double(2, 1), line.getP2());
        // Giving the box corners in reverse order gives the same first endpoint.
        Line2D reversed = MusicalSequence.getLineSegment(new Point2D.Double(0, 1), 0, 2, 2, -2, -2);
        assertEquals(line.getP1(), reversed.getP1());
        // The line y = 5 misses the box entirely, and the result is a zero-length segment at the
        // origin.
        Line2D missing = MusicalSequence.getLineSegment(new Point2D.Double(0, 5), 0, -2, -2, 2, 2);
        assertEquals(new Point2D.Double(0, 0), missing.getP1());
        assertEquals(missing.getP1(), missing.getP2());
    }

    @Test
    public void pngExportShowsTheViewTheWayRoundOfThePdf() throws Exception {
        PenroseTiling tiling = new PenroseTiling();
        // Reflection turns off every drawing flag, leaving only markCenter and fillTiles to paint.
        for (String flag : new String[] { "drawAxes", "drawForced", "drawUnforced", "drawIntersections", "drawKites", "drawDarts" }) {
            PenroseTiling.class.getMethod(flag, boolean.class).invoke(tiling, false);
        }
        tiling.markCenter(true);
        tiling.fillTiles(true);
        // An 8 by 8 view offset by (3, 2) spans x from -1 to 7 and y from -2 to 6, which at 400
        // pixels is 50 pixels per unit.
        tiling.setDimensions(8, 8);
        tiling.setOffset(3, 2);
        File png = Files.createTempFile("view", ".png").toFile();
        tiling.exportPNG(png, 400, 400);
        BufferedImage image = ImageIO.read(png);
        // The view runs from x = -1 to 7 and y = -2 to 6, y up: the origin is at pixel (50, 300).
        assertNotEquals(Color.white.getRGB(), image.getRGB(50, 300));
        // The pixels (350, 300) and (50, 100) are where the origin would land if x or y were
        // mirrored, so both must stay white.
        assertEquals(Color.white.getRGB(), image.getRGB(350, 300));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 100));
    }

    @Test
    public void exportBackgroundCoversTheWholePage() throws Exception {
        PenroseTiling tiling = new PenroseTiling();
        // The background color is static and also read by ViewerTest, so the finally puts white
        // back even if an export throws.
        tiling.backgroundColor(Color.yellow);
        File eps = Files.createTempFile("view", ".eps").toFile(), pdf = Files.createTempFile("view", ".pdf").toFile();
        try {
            tiling.exportEPS(eps);
            tiling.exportPDF(pdf);
        } finally {
            tiling.backgroundColor(Color.white);
        }
        // The EPS background is a yellow rectangle over the full 612 by 792 page, starting at 0 0.
        assertTrue(new String(Files.readAllBytes(eps.toPath())).contains(
            "1.0 1.0 0.0 setrgbcolor\nnewpath\n0 0 moveto\n612 0 lineto\n612 792 lineto\n0 792 lineto\n"));
        // ISO-8859-1 maps every byte to one char and back, so the compressed stream survives the
        // round trip. The bytes after the first "stream\n" are inflated, and they must hold the
        // same full-page rectangle written in PDF operators.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        int start = text.indexOf("stream\n") + "stream\n".length();
        InputStream content = new InflaterInputStream(new ByteArrayInputStream(text.substring(start).getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(new String(content.readAllBytes()).contains("1.0 1.0 0.0 rg\n0 0 m\n612 0 l\n612 792 l\n0 792 l\n"));
    }

    @Test
    public void empireWithoutGraphicsKeepsEveryIntersection() {
        PenroseTiling tiling = new PenroseTiling();
        tiling.setInitialConfiguration(PenroseTiling.KING);
        // Even without a Graphics argument, recomputeEmpire leaves tiles that renderTiling can
        // draw.
        tiling.recomputeEmpire();
        assertTrue(painted(render(tiling, false)) > 0);
    }

    /**
     * Draws at 20 pixels per unit after shifting 7 units, so the 280 pixel image covers -7 to 7 on
     * both axes; recompute picks recomputeEmpire(g) over renderTiling(g).
     */
    static BufferedImage render(PenroseTiling tiling, boolean recompute) {
        BufferedImage image = new BufferedImage(280, 280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.white);
        g.clearRect(0, 0, 280, 280);
        g.scale(20, 20);
        g.translate(7, 7);
        if (recompute) tiling.recomputeEmpire(g);
        else tiling.renderTiling(g);
        return image;
    }

    /**
     * Counts the pixels that are not pure white, so 0 means nothing was drawn.
     */
    static int painted(BufferedImage image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) != Color.white.getRGB()) count++;
        return count;
    }

    @Test
    public void rhombsModeDrawsTheDoubleKitesWithTheKites() throws Exception {
        PenroseTiling tiling = new PenroseTiling();
        tiling.setInitialConfiguration(PenroseTiling.KING);
        tiling.setDimensions(14, 14);
        tiling.setOffset(0, 0);
        tiling.drawForced(false);
        tiling.drawIntersections(false);
        tiling.drawDarts(false);
        tiling.markCenter(false);
        // This first render, with recompute, fills the tile arrays that the later renders draw.
        render(tiling, true);
        File png = Files.createTempFile("rhombs", ".png").toFile();
        try {
            // Rhombs mode, with darts off, must paint more than 1000 pixels both on screen and in
            // the PNG export. The finally puts Tiles mode back, so the comparison below runs in
            // Tiles mode.
            tiling.tilesNotRhombs(false);
            assertTrue(painted(render(tiling, false)) > 1000);
            tiling.exportPNG(png, 280, 280);
            assertTrue(painted(ImageIO.read(png)) > 1000);
        } finally {
            tiling.tilesNotRhombs(true);
        }
        // In Tiles mode the DoubleKites add nothing to the picture.
        int[] tiles = render(tiling, false).getRGB(0, 0, 280, 280, null, 0, 280);
        // Emptying doubleKiteTiles must leave the Tiles-mode render identical, pixel for pixel.
        tiling.doubleKiteTiles = new DoubleKite[0];
        assertArrayEquals(tiles, render(tiling, false).getRGB(0, 0, 280, 280, null, 0, 280));
    }
}
