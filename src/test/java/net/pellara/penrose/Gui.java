package net.pellara.penrose;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helpers: answering modal dialogs, finding components and trapping System.exit. */
class Gui {

    /** Runs action on the event thread and waits, rethrowing what it throws. */
    static void onEdt(Runnable action) throws Exception {
        try {
            SwingUtilities.invokeAndWait(action);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw e;
        }
    }

    /** Clicks button on the event thread; a modal dialog it opens must be answered first. */
    static void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
    }

    /** Answers the next dialog that opens, on the event thread. */
    static void answer(Consumer<JDialog> action) {
        List<Window> before = Arrays.asList(Window.getWindows());
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
                        SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the next option pane (a confirmation or a message) with value. */
    static void answerPane(Object value) {
        answer(d -> find(d, JOptionPane.class, p -> true).setValue(value));
    }

    /** Answers the next file chooser with file. */
    static void chooseFile(java.io.File file) {
        answer(d -> {
            javax.swing.JFileChooser chooser = find(d, javax.swing.JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** The showing frame with this title that opened last. */
    static java.awt.Frame frame(String title) {
        java.awt.Frame found = null;
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            if (f.isShowing() && title.equals(f.getTitle())) found = f;
        }
        if (found == null) throw new AssertionError("No frame " + title);
        return found;
    }

    /** What action prints to System.out (err false) or System.err (err true). */
    static String printed(boolean err, Action action) throws Exception {
        java.io.PrintStream old = err ? System.err : System.out;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.PrintStream capture = new java.io.PrintStream(bytes, true);
        if (err) System.setErr(capture); else System.setOut(capture);
        try {
            action.run();
        } finally {
            if (err) System.setErr(old); else System.setOut(old);
        }
        return bytes.toString();
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = new ArrayList<>();
        collect(root, type, all);
        for (T t : all) if (test.test(t)) return t;
        throw new AssertionError("No " + type.getSimpleName() + " found");
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        return find(root, type, b -> text.equals(b.getText()));
    }

    private static <T> void collect(Component c, Class<T> type, List<T> all) {
        if (type.isInstance(c)) all.add(type.cast(c));
        if (c instanceof javax.swing.JMenu) {
            for (Component item : ((javax.swing.JMenu) c).getMenuComponents()) collect(item, type, all);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) collect(child, type, all);
        }
    }

    static class Exit extends SecurityException {
        final int status;
        Exit(int status) { this.status = status; }
    }

    interface Action { void run() throws Exception; }

    /** Runs action with System.exit trapped; returns the exit status, or -1 if it did not exit. */
    @SuppressWarnings("removal")
    static int exitStatus(Action action) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new Exit(status); }
        });
        try {
            action.run();
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
