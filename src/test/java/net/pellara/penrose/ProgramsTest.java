/*
 * Runs the command-line entry points of PenroseTiling, MusicalSequence and the self-check classes
 * as plain method calls. Gui.printed captures what they print, and Gui.exitStatus traps
 * System.exit so that a failing run returns its status instead of ending the test JVM. Each test
 * judges only the visible outcome: a count in the printed text, a file's leading bytes, or a usage
 * or error message on standard error.
 */
package net.pellara.penrose;

import static net.pellara.penrose.Gui.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The command-line programs and self-checks. */
public class ProgramsTest {

    @Test
    public void exporterStreamsASavedConfigurationToPdf() throws Exception {
        // A fresh temporary directory for each run keeps the configuration, view and output files
        // of one run apart from another's.
        File dir = Files.createTempDirectory("exporter").toFile();
        File config = new File(dir, "king.cfg"), pdf = new File(dir, "king.pdf");
        File props = new File(dir, "view.properties");
        PenroseTiling king = new PenroseTiling();
        king.setInitialConfiguration(PenroseTiling.KING);
        king.saveConfiguration(config);
        // The view file gives the corner keys of a 6 by 6 box around the origin and turns drawAxes
        // on.
        Files.write(props.toPath(), "llx=-3\nlly=-3\nurx=3\nury=3\ndrawAxes=true\n".getBytes());

        // The arguments are configuration file, output file, format name and view file, and the
        // tile count is read back from standard output.
        String out = printed(false, () -> PenroseTiling.main(new String[] {
            config.getPath(), pdf.getPath(), "pdf", props.getPath() }));
        Matcher found = Pattern.compile("Found (\\d+) tiles").matcher(out);
        // Passing out as the message shows the whole captured output when the count line is
        // absent.
        assertTrue(out, found.find());
        assertTrue(Integer.parseInt(found.group(1)) > 0);
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF-1.3"));
    }

    @Test
    public void exporterErrorsExitWithOne() throws Exception {
        // Two arguments with no format are a usage error: the status is 1, and the usage text on
        // standard error names the drawAxes option.
        String usage = printed(true, () ->
            assertEquals(1, exitStatus(() -> PenroseTiling.main(new String[] { "a.cfg", "b.eps" }))));
        assertTrue(usage.contains("Usage:") && usage.contains("drawAxes"));
        // An unreadable configuration path also exits with 1, but with its own message instead of
        // the usage text.
        String unreadable = printed(true, () -> assertEquals(1, exitStatus(() ->
            PenroseTiling.main(new String[] { "/nonexistent/a.cfg", "b.eps", "eps" }))));
        assertTrue(unreadable.contains("Couldn't parse tiling configuration"));
    }

    @Test
    public void musicalSequenceFromArguments() throws Exception {
        MusicalSequence sequence = new MusicalSequence();
        // The arguments set center x 1, center y 2 and rotation 72 degrees, and the trailing 2 and
        // l force bar 2, which becomes the lower bound.
        sequence.parseArgs(new String[] { "1", "2", "72", "2", "l" });
        assertTrue(sequence.isForced(2));
        assertEquals(2, sequence.getLowerX());
        assertTrue(sequence.toString().contains("Center at:\t(1.0 , 2.0)\tRotation: 72.0 degrees"));
        String bars = sequence.toString(0, 10).split("\n")[1];
        // The bar row of each window that starts later must be a suffix of the row for bars 0 to
        // 9; substring(2) drops the row's first two characters before comparing.
        for (int start = 1; start < 10; start++) {
            assertTrue(bars.endsWith(sequence.toString(start, 10 - start).split("\n")[1].substring(2)));
        }
        // Two arguments are too few, so main exits with 1 and standard error starts with the usage
        // text.
        String usage = printed(true, () -> assertEquals(1, exitStatus(() -> MusicalSequence.main(new String[] { "1", "2" }))));
        assertTrue(usage.startsWith("Usage:"));
    }

    @Test
    public void selfChecksPrintTheirResults() throws Exception {
        // Every self-check runs inside one capture, and each assertion below looks for a fragment
        // printed by one of them.
        String out = printed(false, () -> {
            new FiveFold().test();
            IntersectionPoint.main(new String[0]);
            Kite.main(new String[0]);
            Dart.main(new String[0]);
            DoubleKite.main(new String[0]);
            Constellation.main(new String[0]);
        });
        assertTrue(out.contains("IntersectionPoint between 0.0,72.0 at "));
        assertTrue(out.contains("Point Box Layer: 9.0"));
        assertTrue(out.contains(":::Found Kite with "));
        assertTrue(out.contains(":::Template points"));
        assertTrue(out.contains("Point2D.Double[2.8284271247461903, 0.0]"));
    }
}
