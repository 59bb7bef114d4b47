import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

import net.pellara.penrose.PenroseApplet;

/**
 * Does an applet host's part for the viewer: builds the applet, answers its parameters from
 * name=value arguments and calls init(). Run with the built jar on the class path:
 * java -cp target/penrose.jar examples/AppletHost.java drawAxes=true kitesColor=255,0,0
 */
public class AppletHost {
    public static void main(String[] args) {
        final Properties parameters = new Properties();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals > 0) parameters.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
        }
        PenroseApplet applet = new PenroseApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return parameters.getProperty(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("Penrose Applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add("Center", applet);
        applet.init();
        frame.setSize(new Dimension(640, 480));
        frame.setVisible(true);
    }
}
