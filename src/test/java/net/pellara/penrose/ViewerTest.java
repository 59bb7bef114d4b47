/*
 * Drives the viewer as a user would, through the window that PenroseApplet.main opens. The Gui
 * helpers answer dialogs and file choosers from background threads and click buttons on the event
 * thread. Every test shares one live application and the static PenroseTiling, so NAME_ASCENDING
 * ordering matters: each job starts from the state the earlier jobs left. Several jobs therefore
 * reset to the KING configuration, or put flags and colors back, before they finish. start
 * launches main twice, first with an unreadable properties file to capture its error, then with a
 * real file whose settings job01 checks.
 */
package net.pellara.penrose;

import static net.pellara.penrose.Gui.*;
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The viewer's jobs, driven through the window that PenroseApplet.main opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerTest {
    static final String TITLE = "Penrose Applet With Extensions";
    static File dir;
    static PenroseApplet app;
    static PenroseTiling tiling = PenroseApplet.penroseTiling;
    /**
     * Both fields are captured in start, before the first window is disposed, and asserted in
     * job01.
     */
    static String missingMessage;
    static boolean axesAfterMissingFile;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("viewer").toFile();
        // The first launch names a file that does not exist, so its error goes to standard error
        // and drawAxes stays off. Its frame is then disposed, so that frame(TITLE) finds the
        // second launch's frame.
        missingMessage = printed(true, () -> onEdt(() ->
            PenroseApplet.main(new String[] { new File(dir, "missing.properties").getPath() })));
        axesAfterMissingFile = tiling.drawAxes();
        frame(TITLE).dispose();

        File props = new File(dir, "start.properties");
        Files.write(props.toPath(), "drawAxes=true\nkitesColor=1,2,3\n".getBytes());
        onEdt(() -> PenroseApplet.main(new String[] { props.getPath() }));
        // The applet is the first component of the second frame's content pane.
        app = (PenroseApplet) ((javax.swing.JFrame) frame(TITLE)).getContentPane().getComponent(0);
    }

    static JMenuItem menu(String text) {
        return button(app.getJMenuBar(), JMenuItem.class, text);
    }

    static int[] pixels() {
        // Reads every pixel of the panel's off-screen viewport image; display tests compare this
        // array before and after a refresh.
        BufferedImage v = PenroseApplet.pPanel.viewport;
        return v.getRGB(0, 0, v.getWidth(), v.getHeight(), null, 0, v.getWidth());
    }

    static void mouse(int id, int x, int y) throws Exception {
        PenrosePanel p = PenroseApplet.pPanel;
        // Sends a synthetic event with no modifiers and a click count of 1 straight to the panel,
        // on the event thread.
        onEdt(() -> p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), 0, x, y, 1, false)));
    }

    static double[] center() {
        // Returns the bounding box's center x, center y and width; the zoom steps compare the
        // width.
        double[] b = tiling.getBoundingBox();
        return new double[] { (b[0] + b[2]) / 2, (b[1] + b[3]) / 2, b[2] - b[0] };
    }

    static void recomputeKing() throws Exception {
        // Resets to KING and recomputes, so the tile arrays are filled before a test draws or
        // exports.
        tiling.setInitialConfiguration(PenroseTiling.KING);
        click(app.recomputeButton);
    }

    @Test
    public void job01_startAppliesThePropertiesFile() {
        // The first launch's message and flag come first. Then the second launch's layout follows:
        // File and Color menus, two tool bars, the status bar fourth, 16-pixel icons, the first
        // mode's text, and the drawAxes and kitesColor values from its file.
        assertTrue(missingMessage.contains("Error reading properties file"));
        assertFalse(axesAfterMissingFile);
        assertEquals("File", app.getJMenuBar().getMenu(0).getText());
        assertEquals("Color", app.getJMenuBar().getMenu(1).getText());
        assertTrue(app.getContentPane().getComponent(1) instanceof JToolBar);
        assertTrue(app.getContentPane().getComponent(2) instanceof JToolBar);
        assertSame(PenroseApplet.statusBar, app.getContentPane().getComponent(3));
        assertEquals(16, app.moveButton.getIcon().getIconWidth());
        assertEquals(PenroseApplet.modes[0], PenroseApplet.statusBar.getText());
        assertTrue(app.axesButton.isSelected());
        assertEquals(new Color(1, 2, 3), tiling.kitesColor());
    }

    @Test
    public void job02_vertexButtonsResetAfterConfirmation() throws Exception {
        // The answer is queued before the click because the confirmation blocks the event thread.
        // YES resets to the king configuration and sizes the viewport to the panel.
        answerPane(JOptionPane.YES_OPTION);
        click(app.kingButton);
        double kingX = PenroseTiling.kingConfiguration().sequences[0].centerX;
        assertEquals(kingX, tiling.fiveFold.sequences[0].centerX, 1e-12);
        assertEquals(PenroseApplet.pPanel.getWidth(), PenroseApplet.pPanel.viewport.getWidth());

        // Answering NO to the ace button keeps the king centers unchanged.
        answerPane(JOptionPane.NO_OPTION);
        click(app.aceButton);
        assertEquals(kingX, tiling.fiveFold.sequences[0].centerX, 1e-12);
    }

    @Test
    public void job03_recomputeFindsTilesAndForcesBars() throws Exception {
        tiling.setInitialConfiguration(PenroseTiling.KING);
        // Forced lines in the -3 to 3 box are counted before the recompute, so the count afterward
        // shows bars that the recompute forced.
        int forcedBefore = tiling.fiveFold.getForcedLines(-3, -3, 3, 3).length;
        click(app.recomputeButton);
        assertTrue(tiling.kiteTiles.length > 0);
        assertTrue(tiling.dartTiles.length > 0);
        assertTrue(tiling.fiveFold.getForcedLines(-3, -3, 3, 3).length > forcedBefore);
    }

    @Test
    public void job04_displayOptionsChangeTheNextRefresh() throws Exception {
        // Each button is paired with the getter it must flip; the second click restores the
        // option, so later jobs see the same flags.
        Object[][] options = {
            { app.axesButton, "drawAxes" }, { app.forcedButton, "drawForced" },
            { app.unforcedButton, "drawUnforced" }, { app.intersectionsButton, "drawIntersections" },
            { app.kitesButton, "drawKites" }, { app.dartsButton, "drawDarts" },
            { app.fillTilesButton, "fillTiles" }, { app.markCenterButton, "markCenter" },
            { app.printColorButton, "exportColor" } };
        for (Object[] option : options) {
            java.lang.reflect.Method getter = PenroseTiling.class.getMethod((String) option[1]);
            boolean before = (Boolean) getter.invoke(tiling);
            click((AbstractButton) option[0]);
            assertEquals((String) option[1], !before, getter.invoke(tiling));
            click((AbstractButton) option[0]);
        }

        // With tiles computed, turning kites off changes the viewport once a refresh draws it.
        recomputeKing();
        int[] shown = pixels();
        click(app.kitesButton);
        click(app.refreshButton);
        assertFalse(Arrays.equals(shown, pixels()));
        click(app.kitesButton);

        click(app.refreshButton);
        shown = pixels();
        // In rhombs mode the tile radio button is cleared, a dart's rhomb has the same bounds as
        // its shape, and the picture changes; switching back to tiles must restore the earlier
        // pixels exactly.
        click(app.rhombButton);
        assertFalse(tiling.tilesNotRhombs());
        assertFalse(app.tileButton.isSelected());
        assertEquals(tiling.dartTiles[0].getRhomb().getBounds2D(), tiling.dartTiles[0].getShape().getBounds2D());
        click(app.refreshButton);
        assertFalse(Arrays.equals(shown, pixels()));
        click(app.tileButton);
        assertTrue(tiling.tilesNotRhombs());
        click(app.refreshButton);
        assertArrayEquals(shown, pixels());
    }

    @Test
    public void job05_navigation() throws Exception {
        click(app.moveButton);
        assertEquals(PenroseApplet.M_MOVE, PenroseApplet.currentMode);
        click(app.refreshButton);
        // The Penrose point under (300, 100) is taken before the click, because recentering
        // changes the screen mapping.
        java.awt.geom.Point2D target = PenroseApplet.pPanel.screenToPenrose(300, 100);
        mouse(MouseEvent.MOUSE_CLICKED, 300, 100);
        assertEquals(target.getX(), center()[0], 1e-9);
        assertEquals(target.getY(), center()[1], 1e-9);

        // A drag shifts the center by press minus release in Penrose coordinates, so the
        // intermediate drag event must add no further net shift.
        double[] before = center();
        java.awt.geom.Point2D press = PenroseApplet.pPanel.screenToPenrose(100, 100);
        java.awt.geom.Point2D release = PenroseApplet.pPanel.screenToPenrose(150, 120);
        mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
        mouse(MouseEvent.MOUSE_DRAGGED, 130, 110);
        mouse(MouseEvent.MOUSE_RELEASED, 150, 120);
        assertEquals(before[0] + press.getX() - release.getX(), center()[0], 1e-9);
        assertEquals(before[1] + press.getY() - release.getY(), center()[1], 1e-9);

        // Clicking the panel's middle in zoom-in mode halves the visible width, and clicking it in
        // zoom-out mode doubles the width back.
        int midX = PenroseApplet.pPanel.getWidth() / 2, midY = PenroseApplet.pPanel.getHeight() / 2;
        click(app.zoomInButton);
        mouse(MouseEvent.MOUSE_CLICKED, midX, midY);
        assertEquals(before[2] / 2, center()[2], 1e-9);
        click(app.zoomOutButton);
        mouse(MouseEvent.MOUSE_CLICKED, midX, midY);
        assertEquals(before[2], center()[2], 1e-9);

        // The zoom dialog gets two submissions. The text abc is refused with a message dialog,
        // which the nested answer closes and records in refused, and then 3 is accepted. The
        // nested answer is queued before the first submission so that it catches the message
        // dialog.
        AtomicBoolean refused = new AtomicBoolean();
        answer(d -> {
            JTextField field = find(d, JTextField.class, f -> true);
            JOptionPane pane = find(d, JOptionPane.class, p -> true);
            field.setText("abc");
            answer(message -> {
                refused.set(true);
                find(message, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
            });
            pane.setValue("Set Zoom");
            field.setText("3");
            pane.setValue("Set Zoom");
        });
        click(app.zoomButton);
        assertTrue(refused.get());
        assertEquals(3.0, PenroseApplet.pPanel.getZoom(), 0);
        assertEquals(PenroseApplet.M_ZOOM, PenroseApplet.currentMode);

        // Moving the mouse writes Penrose coordinates into the status bar.
        mouse(MouseEvent.MOUSE_MOVED, 10, 10);
        assertTrue(PenroseApplet.statusBar.getText().startsWith("Penrose Coordinates: "));
    }

    @Test
    public void job06_forceArbitraryBar() throws Exception {
        tiling.setInitialConfiguration(PenroseTiling.KING);
        click(app.refreshButton);
        click(app.forceButton);
        Frame force = frame("Force New Bars");
        MusicalSequence sequence = tiling.fiveFold.sequences[1];
        // The search starts at bar 2 and skips bars already forced on sequence 1, so that Force
        // has a visible effect.
        long bar = 2;
        while (sequence.isForced(bar)) bar++;
        JTextField field = find(force, JTextField.class, f -> true);
        click(button(force, JRadioButton.class, "72"));
        click(button(force, JRadioButton.class, "Short"));

        int[] shown = pixels();
        // Non-numeric text is cleared by Preview, and nothing is drawn.
        field.setText("two");
        click(button(force, JButton.class, "Preview"));
        assertEquals("", field.getText());
        assertArrayEquals(shown, pixels());

        // Preview draws the chosen bar without forcing it.
        field.setText("" + bar);
        click(button(force, JButton.class, "Preview"));
        assertFalse(Arrays.equals(shown, pixels()));
        assertFalse(sequence.isForced(bar));

        // Force marks the bar and, as a short bar, makes it the upper bound; Done disposes the
        // frame.
        click(button(force, JButton.class, "Force"));
        assertTrue(sequence.isForced(bar));
        assertEquals(bar, sequence.getUpperX());
        click(button(force, JButton.class, "Done"));
        assertFalse(force.isDisplayable());
    }

    @Test
    public void job07_saveAndOpenTilingConfiguration() throws Exception {
        tiling.setInitialConfiguration(PenroseTiling.KING);
        // Forcing short bar 4 on sequence 2 puts a change beyond the preset into the saved file;
        // the forced bars of all five sequences in -20 to 20 are recorded for comparison.
        tiling.fiveFold.sequences[2].force(4, false);
        long[][] saved = new long[5][];
        for (int i = 0; i < 5; i++) saved[i] = tiling.fiveFold.sequences[i].getForcedBars(-20, 20);
        File file = new File(dir, "king.cfg");
        chooseFile(file);
        click(menu("Save Tiling Configuration"));
        assertEquals("Saved to king.cfg", PenroseApplet.statusBar.getText());

        // Switching to SUN first lets the reload show that the saved bars came back.
        tiling.setInitialConfiguration(PenroseTiling.SUN);
        openConfiguration(file);
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(saved[i], tiling.fiveFold.sequences[i].getForcedBars(-20, 20));
        }

        File other = new File(dir, "point.cfg");
        // A serialized Point is a readable file that is not a configuration, so opening it must
        // report an error and keep the same FiveFold.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
            out.writeObject(new java.awt.Point(1, 2));
        }
        FiveFold before = tiling.fiveFold;
        openConfiguration(other);
        assertEquals("Error Opening point.cfg!", PenroseApplet.statusBar.getText());
        assertSame(before, tiling.fiveFold);

        File missing = new File(dir, "missing.cfg");
        // The class name is changed by one letter, keeping the byte length, so the stream is still
        // well formed but names a class that cannot be found. ISO-8859-1 keeps every byte as it
        // was.
        String bytes = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        Files.write(missing.toPath(), bytes.replace("penrose.FiveFold", "penrose.FiveFolx").getBytes("ISO-8859-1"));
        openConfiguration(missing);
        assertEquals("Error Opening missing.cfg!", PenroseApplet.statusBar.getText());
        assertSame(before, tiling.fiveFold);
    }

    /**
     * Opening asks a yes/no question before the file chooser. The outer answer therefore queues
     * the chooser answer before choosing YES, so the chooser is answered when it opens.
     */
    static void openConfiguration(File file) throws Exception {
        answer(d -> {
            chooseFile(file);
            find(d, JOptionPane.class, p -> true).setValue(JOptionPane.YES_OPTION);
        });
        click(menu("Open Tiling Configuration"));
    }

    @Test
    public void job08_saveAndOpenSystemProperties() throws Exception {
        // Flags, the kites color and the bounding box are saved to a file and then changed,
        // including an offset that moves the view. Reopening the file must restore all of them,
        // the box within 1e-9.
        tiling.drawAxes(true);
        tiling.drawUnforced(true);
        tiling.kitesColor(new Color(10, 20, 30));
        double[] box = tiling.getBoundingBox();
        File file = new File(dir, "saved.properties");
        chooseFile(file);
        click(menu("Save System Properties..."));

        tiling.drawAxes(false);
        tiling.drawUnforced(false);
        tiling.kitesColor(Color.blue);
        tiling.setOffset(50, 50);
        chooseFile(file);
        click(menu("Open System Properties..."));
        assertTrue(tiling.drawAxes());
        assertTrue(tiling.drawUnforced());
        assertEquals(new Color(10, 20, 30), tiling.kitesColor());
        assertArrayEquals(box, tiling.getBoundingBox(), 1e-9);
    }

    @Test
    public void job09_exportRenderings() throws Exception {
        recomputeKing();
        File png = new File(dir, "view.png"), eps = new File(dir, "view.eps"), pdf = new File(dir, "view.pdf");
        // Each export is answered with a file: the PNG must match the panel's size, the EPS must
        // carry a bounding box comment, and the PDF must have the 1.3 header.
        chooseFile(png);
        click(menu("PNG (requires JAI)"));
        BufferedImage image = ImageIO.read(png);
        assertEquals(PenroseApplet.pPanel.getWidth(), image.getWidth());
        assertEquals(PenroseApplet.pPanel.getHeight(), image.getHeight());
        chooseFile(eps);
        click(menu("EPS"));
        assertTrue(new String(Files.readAllBytes(eps.toPath())).contains("%%BoundingBox: "));
        chooseFile(pdf);
        click(menu("PDF"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF-1.3"));
        assertEquals("Saved to view.pdf", PenroseApplet.statusBar.getText());
    }

    @Test
    public void job10_printDrawsOnePage() throws Exception {
        recomputeKing();
        PageFormat page = new PageFormat();
        BufferedImage paper = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = paper.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 612, 792);
        // With exportColor off, printing must draw only grays and leave the stored kites color
        // unchanged; the finally turns color export back on for later jobs.
        tiling.exportColor(false);
        Color kites = tiling.kitesColor();
        try {
            assertEquals(Printable.PAGE_EXISTS, tiling.print(g, page, 0));
        } finally {
            tiling.exportColor(true);
        }
        assertEquals(kites, tiling.kitesColor());
        boolean drawn = false;
        for (int rgb : paper.getRGB(0, 0, 612, 792, null, 0, 612)) {
            Color c = new Color(rgb);
            assertTrue("printed in black", c.getRed() == c.getGreen() && c.getGreen() == c.getBlue());
            drawn |= rgb != Color.white.getRGB();
        }
        assertTrue(drawn);
        // The drawing fits one page, so page index 1 does not exist.
        assertEquals(Printable.NO_SUCH_PAGE, tiling.print(g, page, 1));
    }

    @Test
    public void job11_colorMenu() throws Exception {
        String[] items = { "Background", "Axes", "Forced Bars", "Unforced Bars", "Intersections", "Kites", "Darts" };
        // Each color item is answered twice, first OK with a distinct color, then Cancel with
        // pink. The OK colors must remain, so Cancel changes nothing.
        for (String answer : new String[] { "OK", "Cancel" }) {
            for (int i = 0; i < items.length; i++) {
                Color chosen = new Color(200 - i, 100 + i, i);
                answer(d -> {
                    find(d, JColorChooser.class, c -> true).setColor(answer.equals("OK") ? chosen : Color.pink);
                    button(d, JButton.class, answer).doClick();
                });
                click(menu(items[i]));
            }
        }
        Color[] now = { PenroseTiling.backgroundColor, tiling.axesColor(), tiling.forcedColor(),
            tiling.unforcedColor(), tiling.intersectionsColor(), tiling.kitesColor(), tiling.dartsColor() };
        for (int i = 0; i < items.length; i++) assertEquals(items[i], new Color(200 - i, 100 + i, i), now[i]);
        click(app.refreshButton);
        // The chosen background must appear after a refresh, and it is then reset to white because
        // the field is static and shared.
        int background = new Color(200, 100, 0).getRGB();
        assertTrue(Arrays.stream(pixels()).anyMatch(rgb -> rgb == background));
        PenroseTiling.backgroundColor = Color.white;
    }

    @Test
    public void job12_quitFromMenuOrWindow() throws Exception {
        // Quitting from the menu and closing the window each call System.exit(0), which is
        // trapped; the frame therefore still shows for the second check.
        assertEquals(0, exitStatus(() -> click(menu("Quit"))));
        Frame frame = frame(TITLE);
        assertEquals(0, exitStatus(() -> onEdt(() ->
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)))));
    }

    @Test
    public void job13_appletHostParameters() throws Exception {
        // The main window's static panel and status bar are kept here so the finally can restore
        // them after the second applet's init.
        PenrosePanel panel = PenroseApplet.pPanel;
        javax.swing.JLabel status = PenroseApplet.statusBar;
        Properties parameters = new Properties();
        parameters.setProperty("drawUnforced", "true");
        parameters.setProperty("dartsColor", "9,9,9");
        tiling.drawUnforced(false);
        PenroseApplet applet = new PenroseApplet();
        // The stub answers getParameter from the properties, as an applet host does, so init reads
        // drawUnforced and dartsColor from it.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return parameters.getProperty(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        try {
            onEdt(applet::init);
            // Run through a stub rather than main, the applet has no menu bar, yet its buttons and
            // colors follow the parameters.
            assertNull(applet.getJMenuBar());
            assertTrue(applet.unforcedButton.isSelected());
            assertEquals(new Color(9, 9, 9), tiling.dartsColor());
        } finally {
            PenroseApplet.pPanel = panel;
            PenroseApplet.statusBar = status;
        }
    }

    @Test
    public void job16_forceBarFrameMain() throws Exception {
        // ForceBarFrame.main opens a 600-pixel-wide viewer frame along with Force New Bars, and
        // closing the latter exits with 0.
        onEdt(() -> ForceBarFrame.main(new String[0]));
        assertEquals(600, frame(TITLE).getWidth());
        Frame force = frame("Force New Bars");
        assertEquals(0, exitStatus(() -> onEdt(() ->
            force.dispatchEvent(new WindowEvent(force, WindowEvent.WINDOW_CLOSING)))));
    }
}
