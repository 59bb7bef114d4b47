/*
 * Builds the Swing user interface for a Penrose tiling program that can run as an applet or,
 * through main, inside a JFrame. Every control works on one static PenroseTiling shared by all
 * instances. The properties constructor builds the File and Color menus. init then loads settings
 * into the tiling and creates the drawing panel, two toolbars and the status bar. Checkbox and
 * radio changes go through ButtonListener into the tiling's setters, while tool buttons set
 * currentMode and swap their icons. init must run before any menu or button is used, because the
 * static panel and status bar the handlers call are only created there.
 */
package net.pellara.penrose;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Penrose Applet With Extensions: the UI for the Penrose tiling EMPIRE program.
 **/
public class PenroseApplet extends JApplet{
  /**
   * One tiling held statically, so every instance and every handler below reads and changes the
   * same empire state; backgroundColor is likewise a static field, but of PenroseTiling itself.
   */
  protected static PenroseTiling penroseTiling = new PenroseTiling();

  // Options the Program should use:
  protected Properties userProperties = null;

  /**
   * Static and assigned only in init, so every handler that writes a message relies on init having
   * run first.
   */
  protected static JLabel statusBar;
  /**
   * Created in init; the menus and buttons call redraw, recompute, getZoom and setZoom on it.
   */
  protected static PenrosePanel pPanel;
  /**
   * Index into modes of the tool button pressed last; ButtonListener sets it from the button's
   * stored mode, and it starts at M_DEFAULT.
   */
  protected static int currentMode = 0;
  /**
   * Status texts indexed by the M_ codes; the static block fills the five slots those codes name.
   */
  protected static String[] modes = new String[6];
  /**
   * Each code is both an index into modes and the value a PButton carries through setMode.
   */
  public static final int M_DEFAULT  = 0;
  public static final int M_MOVE     = 1;
  public static final int M_ZOOM     = 2;
  public static final int M_ZOOM_IN  = 3;
  public static final int M_ZOOM_OUT = 4;

  /**
   * PButtons rather than plain buttons, so each carries its mode and a second icon for its
   * selected look.
   */
  protected PButton moveButton;
  protected PButton zoomButton;
  protected PButton zoomInButton, zoomOutButton;
  /**
   * Each of these resets the tiling to one vertex type through newVertex.
   */
  protected JButton aceButton, deuceButton, sunButton, starButton, jackButton, queenButton, kingButton;
  /**
   * Drawing toggles whose item events go to ButtonListener, which tells them apart by object
   * identity.
   */
  protected JCheckBox axesButton, forcedButton, unforcedButton, intersectionsButton, kitesButton, dartsButton;
  /**
   * Refresh only redraws, recompute recomputes and then redraws, and force opens ForceBarFrame.
   */
  protected JButton refreshButton, recomputeButton, forceButton;
  protected JCheckBox fillTilesButton, markCenterButton, printColorButton;
  protected JRadioButton tileButton, rhombButton;


  static {
    // M_DEFAULT's text is shown when init creates the status bar; each other text is shown when
    // the tool button with that mode is clicked.
    modes[M_DEFAULT]  = "Penrose Empire Applet: http://www.tiling-site.example/penrose/";
    modes[M_MOVE]     = "Click and drag to reposition viewing canvas";
    modes[M_ZOOM]     = "Click to zoom";
    modes[M_ZOOM_IN]  = "Click to zoom in 2x";
    modes[M_ZOOM_OUT] = "Click to zoom out 2x";
  }
  // constructors:
  public PenroseApplet() { 
  }
  /**
   * Constructs a new PenroseApplet with the given properties
   * and builds its menu bar.
   **/
  public PenroseApplet(Properties userProperties) {
    super();

    // Step 0.
    this.userProperties = userProperties;
    // A null argument becomes an empty set, so userProperties is never null after this
    // constructor, and init then skips reading applet parameters.
    if (this.userProperties == null)
      this.userProperties = new Properties();
    
    // Step 1.
    // OK, first step is to create the JMenuBar.
    JMenuBar jmb = new JMenuBar();
    
    // ** FILE **
    JMenu jm = new JMenu("File");
    jm.setMnemonic(KeyEvent.VK_F);
    jm.getAccessibleContext().setAccessibleDescription("File Operations");
    jmb.add(jm);

    // One reference reused for each item: every item is added to its menu before the variable is
    // pointed at the next one.
    JMenuItem temp;

    // * File --> Open
    temp = new JMenuItem("Open Tiling Configuration");
    // VK_O combined with ALT_MASK makes Alt+O the shortcut; Save, Print and Quit follow the same
    // pattern.
    temp.setAccelerator(KeyStroke.getKeyStroke(
    				         KeyEvent.VK_O, Event.ALT_MASK));
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // Loading replaces the whole empire, so the user must confirm first; any answer other than
	  // Yes skips the chooser and the redraw.
	  int response = JOptionPane.showConfirmDialog(PenroseApplet.this, "Do you want to destroy the current empire settings?", "Are you sure?", JOptionPane.YES_NO_OPTION);

	  if (response == JOptionPane.YES_OPTION) {
          JFileChooser fc = new JFileChooser();

	    // Show the JFileChooser
	    int returnVal = fc.showOpenDialog(PenroseApplet.this);
    
	    // If the user approved, load the file:
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	      File file = fc.getSelectedFile();
	      try {
		// Now, call the relevant method to load the file:
		PenroseApplet.penroseTiling.loadConfiguration(file);
	      } catch(IOException e) {
		statusBar.setText("Error Opening " + file.getName() + "!");
		System.err.println("Error Opening " + file.getName() + ": " + e.getMessage());
	      }
	    } else {
	      statusBar.setText("Open command cancelled by user.");
	    }	    
	    // Runs after success, failure or cancel alike, once the user has confirmed, so the panel
	    // shows whatever the tiling holds after the attempt.
	    pPanel.redraw();
	  }
	}
      });
    jm.add(temp);

    // * File --> Save
    temp = new JMenuItem("Save Tiling Configuration");
    temp.setAccelerator(KeyStroke.getKeyStroke(
    				         KeyEvent.VK_S, Event.ALT_MASK));
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // No confirmation here, because saving only reads the tiling.
	  JFileChooser fc = new JFileChooser();

	  // Show the JFileChooser
	  int returnVal = fc.showSaveDialog(PenroseApplet.this);

	  // If the user pressed Apply/Save, let them save:
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    try {
	      // Now, call the relevant method to save the file:
	      PenroseApplet.penroseTiling.saveConfiguration(file);
	      // Reached only if saveConfiguration returns without throwing, so a failed save never
	      // reports success.
	      statusBar.setText("Saved to " + file.getName());
	    } catch(IOException e) {
	      statusBar.setText("Error Saving " + file.getName() + "!");
	      System.err.println("Error Saving " + file.getName() + ": " + e.getMessage());
	    }
	  } else {
	    statusBar.setText("Save command cancelled by user.");
	  }
	}
      });
    jm.add(temp);
    jm.addSeparator();
    
    // * File --> Open System Properties
    temp = new JMenuItem("Open System Properties...");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
    	  JFileChooser fc = new JFileChooser();
    
    	  // Show the JFileChooser
    	  int returnVal = fc.showOpenDialog(PenroseApplet.this);
    
    	  // If the user approved, load the properties:
    	  if (returnVal == JFileChooser.APPROVE_OPTION) {
    	      File file = fc.getSelectedFile();
    	      // A fresh set is built on each use and handed whole to loadProperties; it is not
    	      // merged into userProperties.
    	      Properties props = new Properties();
    	      // try-with-resources closes the stream whether load and loadProperties finish or
    	      // throw an IOException.
    	      try (FileInputStream in = new FileInputStream(file)) {
        		// Now, read the file and hand the properties to the tiling:
    	    	props.load(in);
        		PenroseApplet.penroseTiling.loadProperties(props);
    	      } catch(IOException e) {
    		statusBar.setText("Error Loading " + file.getName() + "!");
    		System.err.println("Error Loading " + file.getName() + ": " + e.getMessage());
    	      }
    	  } else {
    	      statusBar.setText("Load command cancelled by user.");
    	  }
    	}
      });
    jm.add(temp);

    // * File --> Save System Properties
    temp = new JMenuItem("Save System Properties...");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  JFileChooser fc = new JFileChooser();

	  // Show the JFileChooser
	  int returnVal = fc.showSaveDialog(PenroseApplet.this);

	  // If the user pressed Apply/Save, let them save:
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    try {
	      // Now, call the relevant method to save the file:
	      PenroseApplet.penroseTiling.saveProperties(file);
	      statusBar.setText("Saved to " + file.getName());
	    } catch(IOException e) {
	      statusBar.setText("Error Saving " + file.getName() + "!");
	      System.err.println("Error Saving " + file.getName() + ": " + e.getMessage());
	    }
	  } else {
	    statusBar.setText("Save command cancelled by user.");
	  }
	}
      });
    jm.add(temp);

    jm.addSeparator();
    // Groups the three export formats; it is added to File only after its items are built.
    JMenu jm2 = new JMenu("Export Rendering");
    jm2.setMnemonic(KeyEvent.VK_E);

    // * File --> Export Rendering --> PNG
    temp = new JMenuItem("PNG (requires JAI)");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  JFileChooser fc = new JFileChooser();

	  // Show the JFileChooser
	  int returnVal = fc.showSaveDialog(PenroseApplet.this);

	  // If the user pressed Apply/Save, let them save:
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    try {
	      // Now, call the relevant method to save the file:
	      PenroseApplet.penroseTiling.exportPNG(file, pPanel.getWidth(), pPanel.getHeight());
	      statusBar.setText("Saved to " + file.getName());
	    } catch(IOException e) {
	      statusBar.setText("Error Exporting to " + file.getName() + "!");
	      System.err.println("Error Exporting to " + file.getName() + ": " + e.getMessage());
	    }
	  } else {
	    statusBar.setText("Export command cancelled by user.");
	  }
	}
      });
    jm2.add(temp);

    // * File --> Export Rendering --> EPS
    temp = new JMenuItem("EPS");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  JFileChooser fc = new JFileChooser();

	  // Show the JFileChooser
	  int returnVal = fc.showSaveDialog(PenroseApplet.this);

	  // If the user pressed Apply/Save, let them save:
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    try {
	      // Now, call the relevant method to save the file:
	      PenroseApplet.penroseTiling.exportEPS(file);
	      statusBar.setText("Saved to " + file.getName());
	    } catch(IOException e) {
	      statusBar.setText("Error Exporting to " + file.getName() + "!");
	      System.err.println("Error Exporting to " + file.getName() + ": " + e.getMessage());
	    }
	  } else {
	    statusBar.setText("Export command cancelled by user.");
	  }
	}
      });
    jm2.add(temp);

    // * File --> Export Rendering --> PDF
    temp = new JMenuItem("PDF");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  JFileChooser fc = new JFileChooser();

	  // Show the JFileChooser
	  int returnVal = fc.showSaveDialog(PenroseApplet.this);

	  // If the user pressed Apply/Save, let them save:
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    try {
	      // Now, call the relevant method to save the file:
	      PenroseApplet.penroseTiling.exportPDF(file);
	      statusBar.setText("Saved to " + file.getName());
	    } catch(IOException e) {
	      statusBar.setText("Error Exporting to " + file.getName() + "!");
	      System.err.println("Error Exporting to " + file.getName() + ": " + e.getMessage());
	    }
	  } else {
	    statusBar.setText("Export command cancelled by user.");
	  }
	}
      });
    jm2.add(temp);

    // The submenu sits between separators, after the property items and before Print.
    jm.add(jm2);
    jm.addSeparator();
    temp = new JMenuItem("Print");
    temp.setAccelerator(KeyStroke.getKeyStroke(
    				         KeyEvent.VK_P, Event.ALT_MASK));
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // Printing is handed over entirely; this handler shows no status message.
	  PenroseApplet.penroseTiling.print();
	}
      });
    jm.add(temp);
    jm.addSeparator();
    // * File --> Quit
    JMenuItem jq = new JMenuItem("Quit", KeyEvent.VK_Q);
    jq.setAccelerator(KeyStroke.getKeyStroke(
    				         KeyEvent.VK_Q, Event.ALT_MASK));
    jq.getAccessibleContext().setAccessibleDescription("Quits the Program");
    jq.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // Ends the whole JVM, not just this window.
	  System.exit(0);
	}
      });    
    jm.add(jq);
    // ** END FILE **

    // ** COLOR **
    jm = new JMenu("Color");
    jm.setMnemonic(KeyEvent.VK_C);
    jm.getAccessibleContext().setAccessibleDescription("Set the colors used by the software");
    jmb.add(jm);

    // * Color --> Background
    temp = new JMenuItem("Background");
    temp.getAccessibleContext().setAccessibleDescription("Sets the background color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // chooseColor opens with the current color and hands it back on cancel, so these color
	  // fields are never set to null.
	  PenroseTiling.backgroundColor = chooseColor
	    ("Choose Background Color",
	     PenroseTiling.backgroundColor);
	}
      });
    jm.add(temp);
    
    // * Color --> Axes
    temp = new JMenuItem("Axes");
    temp.getAccessibleContext().setAccessibleDescription("Sets the axes color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  // axesColor and the colors below are fields of the shared tiling instance, unlike the static
	  // background color.
	  PenroseApplet.penroseTiling.axesColor = chooseColor
	    ("Choose Axes Color",
	     PenroseApplet.penroseTiling.axesColor);
	}
      });
    jm.add(temp);

    // * Color --> Forced Bars
    temp = new JMenuItem("Forced Bars");
    temp.getAccessibleContext().setAccessibleDescription("Sets the forced bar color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  PenroseApplet.penroseTiling.forcedColor = chooseColor
	    ("Choose Forced Bar Color",
	     PenroseApplet.penroseTiling.forcedColor);
	}
      });
    jm.add(temp);
    
    // * Color --> Unforced Bars
    temp = new JMenuItem("Unforced Bars");
    temp.getAccessibleContext().setAccessibleDescription("Sets the unforced bar color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  PenroseApplet.penroseTiling.unforcedColor = chooseColor
	    ("Choose Unforced Bar Color",
	     PenroseApplet.penroseTiling.unforcedColor);
	}
      });
    jm.add(temp);

    // * Color --> Intersections
    temp = new JMenuItem("Intersections");
    temp.getAccessibleContext().setAccessibleDescription("Sets the intersections color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  PenroseApplet.penroseTiling.intersectionsColor = chooseColor
	    ("Choose Intersections Color",
	     PenroseApplet.penroseTiling.intersectionsColor);
	}
      });
    jm.add(temp);

    // * Color --> Kites
    temp = new JMenuItem("Kites");
    temp.getAccessibleContext().setAccessibleDescription("Sets the Kite Color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  PenroseApplet.penroseTiling.kitesColor = chooseColor
	    ("Choose Kite Color",
	     PenroseApplet.penroseTiling.kitesColor);
	}
      });
    jm.add(temp);

    // * Color --> Darts
    temp = new JMenuItem("Darts");
    temp.getAccessibleContext().setAccessibleDescription("Sets the Dart Color");
    temp.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  PenroseApplet.penroseTiling.dartsColor = chooseColor
	    ("Choose Dart Color",
	     PenroseApplet.penroseTiling.dartsColor);
	}
      });
    jm.add(temp);
    // ** END COLOR **

    // ** ADD MENUBAR **
    setJMenuBar(jmb);
  }
  // init:
  public void init() { 
    // Load our user properties if they're not already loaded, and put them to the Empire:
    String propertyNames[]  = { "debug", "llx", "lly", "urx", "ury" ,"drawAxes", "drawForced", "drawUnforced",
			   "drawIntersections", "drawKites", "drawDarts", "markCenter", "fillTiles", "exportColor",
			   "backgroundColor", "axesColor", "forcedColor", "unforcedColor", "intersectionsColor",
			   "kitesColor", "dartsColor", "fillTransparency"};
    
    // Only when no properties were given, through the no-argument constructor, does init copy the
    // host page's parameters; names with no parameter value are left unset.
    if (userProperties == null) {
      userProperties = new Properties();
      
      String current;
      for (int i=0; i<propertyNames.length; i++)
	if ((current = getParameter(propertyNames[i])) != null) {
	  userProperties.setProperty(propertyNames[i], current);
	}
    }

    // Pushed into the tiling before the panel and toolbars exist, because addCheckBoxes takes each
    // box's starting state from the tiling.
    penroseTiling.loadProperties(userProperties);


    getContentPane().setLayout(new BorderLayout());
    pPanel = new PenrosePanel();
    // The panel's background is read from the static color once, here.
    pPanel.setBackground(PenroseTiling.backgroundColor);
    getContentPane().add(pPanel);

    // The north toolbar holds the tool buttons and the vertex configuration buttons.
    JToolBar tb = new JToolBar(JToolBar.HORIZONTAL);
    addButtons(tb);
    getContentPane().add("North", tb);

    // The east toolbar holds the drawing toggles and the refresh, recompute and force actions.
    tb = new JToolBar(JToolBar.VERTICAL);
    addCheckBoxes(tb);
    getContentPane().add("East", tb);

    // statusBar is null until this line runs, so it is assigned last, after every control that
    // writes to it has been built.
    statusBar = new JLabel(modes[M_DEFAULT]);
    getContentPane().add("South", statusBar);
  }
  // This is broken up a little, for organisation:
  protected void addButtons(JToolBar tb)  {
    // One listener is shared by all four tool buttons, so it can remember the active one and
    // restore its icon when another is picked.
    ButtonListener listener = new ButtonListener();

    tb.add(new JLabel("Tools:"));
    tb.addSeparator(new Dimension(10, 10));
    // "icons/move" loads icons/move.gif as the normal icon and icons/moveSelected.gif as the
    // selected one.
    moveButton = new PButton("icons/move");
    moveButton.setMode(M_MOVE);
    moveButton.setMnemonic(KeyEvent.VK_M);
    moveButton.setToolTipText("Move viewpoint");
    moveButton.addActionListener(listener);
    tb.add(moveButton);

    zoomInButton = new PButton("icons/zoomIn");
    zoomInButton.setMode(M_ZOOM_IN);
    zoomInButton.setMnemonic(KeyEvent.VK_EQUALS);
    zoomInButton.setToolTipText("Zoom in 2x");
    zoomInButton.addActionListener(listener);
    tb.add(zoomInButton);

    zoomButton = new PButton("icons/zoom");
    zoomButton.setMode(M_ZOOM);
    zoomButton.setMnemonic(KeyEvent.VK_Z);
    zoomButton.setToolTipText("Zoom By An Arbitrary Amount");
    zoomButton.addActionListener(listener);
    // This button has two listeners: the shared one sets M_ZOOM and swaps icons, and this one asks
    // for a zoom factor.
    zoomButton.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent evt) {
	  // Ask the user for a zoom factor, starting from the current one
	  double zoom = pPanel.getZoom();
	  // The dialog opens with the panel's current zoom as its value.
	  ZoomDialog zd = new ZoomDialog(zoom);
	  zd.pack();
	  zd.setVisible(true);

	  // Whatever getValidatedZoom returns is passed straight to setZoom.
	  zoom = zd.getValidatedZoom();

	  pPanel.setZoom(zoom);
	}
      });
    tb.add(zoomButton);

    zoomOutButton = new PButton("icons/zoomOut");
    zoomOutButton.setMode(M_ZOOM_OUT);
    zoomOutButton.setMnemonic(KeyEvent.VK_MINUS);
    zoomOutButton.setToolTipText("Zoom Out 2x");
    zoomOutButton.addActionListener(listener);
    tb.add(zoomOutButton);

    // A stretchable gap (minimum 20 by 10, preferred 50 by 10, maximum 150 by 150) separates the
    // tool group from the vertex group.
    tb.add(new Box.Filler(new Dimension(20,10),new Dimension(50,10),new Dimension(150, 150)));
    tb.add(new JLabel("Vertex Configurations:"));
    tb.addSeparator(new Dimension(10, 10));
    
    // All these include convenience methods that are candidates for listener
    // treatment:
    aceButton = new JButton
      (classIcon("icons/ace.gif"));
    // classIcon returns null for a missing image, and the button is then built with no icon;
    // mnemonics run 1 to 7 from ace to king.
    aceButton.setMnemonic(KeyEvent.VK_1);
    aceButton.setToolTipText("Generate Ace Configuration");
    aceButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {	  
	  // The vertex types ACE to KING are 0 to 6, matching the mnemonics 1 to 7.
	  newVertex(PenroseTiling.ACE);
	}
      });
    tb.add(aceButton);

    deuceButton = new JButton
      (classIcon("icons/deuce.gif"));
    deuceButton.setMnemonic(KeyEvent.VK_2);
    deuceButton.setToolTipText("Generate Deuce Configuration");
    deuceButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {	    
	  newVertex(PenroseTiling.DEUCE);
	}
      });
    tb.add(deuceButton);

    sunButton = new JButton
      (classIcon("icons/sun.gif"));
    sunButton.setMnemonic(KeyEvent.VK_3);
    sunButton.setToolTipText("Generate Sun Configuration");
    sunButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  newVertex(PenroseTiling.SUN);
	}
      });
    tb.add(sunButton);

    starButton = new JButton
      (classIcon("icons/star.gif"));
    starButton.setMnemonic(KeyEvent.VK_4);
    starButton.setToolTipText("Generate Star Configuration");
    starButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  newVertex(PenroseTiling.STAR);
	}
      });
    tb.add(starButton);

    jackButton = new JButton
      (classIcon("icons/jack.gif"));
    jackButton.setMnemonic(KeyEvent.VK_5);
    jackButton.setToolTipText("Generate Jack Configuration");
    jackButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {	  
	  newVertex(PenroseTiling.JACK);
	}
      });
    tb.add(jackButton);

    queenButton = new JButton
      (classIcon("icons/queen.gif"));
    queenButton.setMnemonic(KeyEvent.VK_6);
    queenButton.setToolTipText("Generate Queen Configuration");
    queenButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {	  
	  newVertex(PenroseTiling.QUEEN);
	}
      });
    tb.add(queenButton);

    kingButton = new JButton
      (classIcon("icons/king.gif"));
    kingButton.setMnemonic(KeyEvent.VK_7);
    kingButton.setToolTipText("Generate King Configuration");
    kingButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {	  
	  newVertex(PenroseTiling.KING);
	}
      });
    tb.add(kingButton);
  }
  // convenience method to handle vertex changes:
  protected void newVertex(int type) {
    // Resetting to a vertex type discards the current empire, so nothing changes unless the user
    // answers Yes.
    int response = JOptionPane.showConfirmDialog(this, "Do you want to destroy the current empire settings?", "Are you sure?", JOptionPane.YES_NO_OPTION);
    
    if (response == JOptionPane.YES_OPTION) {	  
      // Redraw follows the reset so the panel shows the new configuration at once.
      penroseTiling.setInitialConfiguration(type);
      pPanel.redraw();
    }
  }
  // convenience method for the Color menu: a cancelled chooser returns null, which keeps current
  protected Color chooseColor(String title, Color current) {
    // showDialog returns null when the chooser is cancelled, and the caller then keeps current.
    Color chosen = JColorChooser.showDialog(this, title, current);
    return (chosen != null) ? chosen : current;
  }
  protected void addCheckBoxes(JToolBar tb) {
    // A separate listener instance from the tool buttons; these controls send it only item events,
    // so its active field is unused here.
    ButtonListener listener = new ButtonListener();

    // Invisibles Stuff
    axesButton = new JCheckBox("Axes");
    axesButton.setMnemonic(KeyEvent.VK_A);
    // setSelected runs before addItemListener, so setting the starting state sends no event back
    // into the tiling; every toggle below follows this order.
    axesButton.setSelected(penroseTiling.drawAxes());
    axesButton.setToolTipText("Axes will be drawn");
    axesButton.addItemListener(listener);
    tb.add(axesButton);
    forcedButton = new JCheckBox("Forced Bars");
    forcedButton.setMnemonic(KeyEvent.VK_F);
    forcedButton.setSelected(penroseTiling.drawForced());
    forcedButton.setToolTipText("Forced bars will be drawn");
    forcedButton.addItemListener(listener);
    tb.add(forcedButton);
    unforcedButton = new JCheckBox("Unforced Bars");
    unforcedButton.setMnemonic(KeyEvent.VK_U);
    unforcedButton.setSelected(penroseTiling.drawUnforced());
    unforcedButton.setToolTipText("Unforced bars will be drawn");
    unforcedButton.addItemListener(listener);
    tb.add(unforcedButton);
    intersectionsButton = new JCheckBox("Intersections");
    intersectionsButton.setMnemonic(KeyEvent.VK_I);
    intersectionsButton.setSelected(penroseTiling.drawIntersections());
    intersectionsButton.setToolTipText("Intersections will be drawn");
    intersectionsButton.addItemListener(listener);
    tb.add(intersectionsButton);
    kitesButton = new JCheckBox("Kites");
    kitesButton.setMnemonic(KeyEvent.VK_K);
    kitesButton.setSelected(penroseTiling.drawKites());
    kitesButton.setToolTipText("Kites will be drawn");
    kitesButton.addItemListener(listener);
    tb.add(kitesButton);
    dartsButton = new JCheckBox("Darts");
    dartsButton.setMnemonic(KeyEvent.VK_D);
    dartsButton.setSelected(penroseTiling.drawDarts());
    dartsButton.setToolTipText("Darts will be drawn");
    dartsButton.addItemListener(listener);
    tb.add(dartsButton);

    refreshButton = new JButton("Refresh Empire");
    refreshButton.setMnemonic(KeyEvent.VK_R);
    refreshButton.setToolTipText("Refresh Empire (without finding new forcings)");
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Redraws from the tiling's present state without recomputing anything.
        pPanel.redraw();
      }
    });
    tb.add(refreshButton);
    
    recomputeButton = new JButton("Recompute Empire");
    recomputeButton.setMnemonic(KeyEvent.VK_C);
    recomputeButton.setToolTipText("Recompute Empire (may take a LONG time!)");
    recomputeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	// recompute is called straight from the click handler, then redraw shows its result.
	pPanel.recompute();
	pPanel.redraw();
      }
    });
    tb.add(recomputeButton);
    
    // Spacer with minimum 10 by 10, preferred 20 by 40 and maximum 40 by 80 between control
    // groups.
    tb.add(new Box.Filler(new Dimension(10,10),new Dimension(20,40),new Dimension(40, 80)));
    
    forceButton = new JButton("Force Arbitrary");
    forceButton.setMnemonic(KeyEvent.VK_N);
    forceButton.setToolTipText("Force New Arbitrary Bars");
    forceButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The dialog is given this applet and a fixed size of 400 by 150 pixels.
        ForceBarFrame dialog = new ForceBarFrame(PenroseApplet.this);
        dialog.setSize(new Dimension(400, 150));
        dialog.show();
      }
    });
    tb.add(forceButton);
    
    tb.add(new Box.Filler(new Dimension(10,10),new Dimension(20,40),new Dimension(40, 80)));

    fillTilesButton = new JCheckBox("Fill Tiles");
    // Fill, center mark and color export are toggles without mnemonics, set from the tiling like
    // the others.
    fillTilesButton.setSelected(penroseTiling.fillTiles());
    fillTilesButton.setToolTipText("Tiles will be filled");
    fillTilesButton.addItemListener(listener);
    tb.add(fillTilesButton);
    
    markCenterButton = new JCheckBox("Mark Center");
    markCenterButton.setSelected(penroseTiling.markCenter());
    markCenterButton.setToolTipText("Set whether to mark the center of the image");
    markCenterButton.addItemListener(listener);
    tb.add(markCenterButton);

    printColorButton = new JCheckBox("Export in Color");
    printColorButton.setSelected(penroseTiling.exportColor());
    printColorButton.setToolTipText("Set whether to print and export in color");
    printColorButton.addItemListener(listener);
    tb.add(printColorButton);

    // One group, so choosing one deselects the other and both send their change to the tiling.
    ButtonGroup shapeGroup = new ButtonGroup();
    tileButton = new JRadioButton("Tiles");
    // tilesNotRhombs true selects Tiles and false selects Rhombs; both are set before the
    // listeners are attached.
    tileButton.setSelected(penroseTiling.tilesNotRhombs());
    tileButton.setToolTipText("Kites and darts will be drawn");
    tileButton.addItemListener(listener);
    // In the group, choosing one deselects the other. Picking Rhombs fires DESELECTED on Tiles,
    // which calls tilesNotRhombs(false), and SELECTED on Rhombs, which calls
    // tilesNotRhombs(!true), so both events agree.
    shapeGroup.add(tileButton);
    tb.add(tileButton);
    rhombButton = new JRadioButton("Rhombs");
    rhombButton.setSelected(!penroseTiling.tilesNotRhombs());
    rhombButton.setToolTipText("Rhombs will be drawn");
    rhombButton.addItemListener(listener);
    shapeGroup.add(rhombButton);
    tb.add(rhombButton);
  }

  // Loads an icon from the class path (null if it is not found)
  public static ImageIcon classIcon(String path) {
    ImageIcon icon = null;
    // The path is resolved under the package's folder by the system class loader; a missing
    // resource gives null, so the icon stays null.
    URL imgURL = ClassLoader.getSystemResource("net/pellara/penrose/" + path);
    if (imgURL != null) {
      icon = new ImageIcon(imgURL);
    }
    return icon;
  }
  // Toolbar button carrying a mode and an alternate icon for its selected state
  static class PButton extends JButton {
    /**
     * Set through setMode; the default 0 equals M_DEFAULT.
     */
    protected int mode = 0;
    /**
     * Holds whichever icon is not currently shown; swap exchanges it with the displayed one.
     */
    protected Icon inactive = null;
 
    public PButton(Icon icon) {
      super(icon);
    }
    public PButton(String icon) {
      super(classIcon(icon + ".gif"));
      // Loads a second image with "Selected" added to the path for the pressed look; it may be
      // null if that image is absent.
      inactive = classIcon(icon + "Selected.gif");
    }
    public void setMode(int m) { mode = m; }
    public int  getMode() { return mode; }
    public void swap() {
      // With no second image, swap does nothing and the button keeps one icon.
      if (inactive != null) {
        Icon temp = getIcon();
        setIcon(inactive);
        inactive = temp;
      }
    }
  }
  /**
   * An inner class, so it can compare event sources against the applet's button fields.
   */
  class ButtonListener implements ItemListener, ActionListener {
    /**
     * Null until the first tool button is clicked.
     */
    PButton active = null;
    
    public void itemStateChanged(ItemEvent e) {
      ItemSelectable source = e.getItemSelectable();
      boolean checked = false;
      // SELECTED maps to true and DESELECTED to false.
      if(e.getStateChange() == ItemEvent.SELECTED) checked = true;
      
      // Sources are matched by identity; an event from a control not listed here changes nothing.
      if (source == axesButton) {
	penroseTiling.drawAxes(checked);
      }
      else if (source == forcedButton) {
	penroseTiling.drawForced(checked);
      }
      else if (source == unforcedButton) {
	penroseTiling.drawUnforced(checked);
      }
      else if (source == intersectionsButton) {
	penroseTiling.drawIntersections(checked);
      }
      else if (source == kitesButton) {
	penroseTiling.drawKites(checked);
      }
      else if (source == dartsButton) {
	penroseTiling.drawDarts(checked);
      }
      else if (source == fillTilesButton) {
	penroseTiling.fillTiles(checked);
      }
      else if (source == markCenterButton) {
	penroseTiling.markCenter(checked);
      }
      else if (source == printColorButton) {
	penroseTiling.exportColor(checked);
      }
      else if (source == tileButton) {
	penroseTiling.tilesNotRhombs(checked);
      }
      else if (source == rhombButton) {
	// Rhombs is the inverse of Tiles, so its checked state is negated before it reaches the
	// tiling.
	penroseTiling.tilesNotRhombs(!checked);
      }
    }
    public void actionPerformed(ActionEvent e) {
      // Only PButtons are registered for action events on this listener, which the cast relies on.
      PButton src = (PButton)e.getSource();
      currentMode = src.getMode();
      statusBar.setText(modes[currentMode]);
 
      // Example: clicking Move and then Zoom In swaps Move back to its normal icon and Zoom In to
      // its selected icon. Clicking the same button twice swaps it back and then again, so it
      // stays selected.
      if (active != null) {
        active.swap();
      }
      active = src;
      active.swap();
    }
  }
  public static void main(String[] args) {
    JFrame frame = new JFrame("Penrose Applet With Extensions");

    // Options the Program should use:
    Properties props = new Properties();

    // Only the first argument is used, as a properties file path; any further arguments are
    // reported and ignored.
    if (args.length > 0) {
      if (args.length > 1) {
	System.out.println("PenroseApplet takes one optional argument.  Ignoring other arguments...");
      }
      try (FileInputStream in = new FileInputStream(args[0])) {
	props.load(in);
      } catch (IOException e) {
	// On a read error the program carries on with whatever props holds at that point.
	System.err.println("Error reading properties file '" + args[0] + "'.\n\nUsing Defaults...");
      }
    }

    frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  System.exit(0);
	}
      });

    // The properties constructor builds the menu bar, which the no-argument one does not.
    Applet applet = new PenroseApplet(props);

    frame.getContentPane().add("Center", applet);
    // There is no browser to call init, so it runs here, before pack, so that every component
    // exists when the frame is sized.
    applet.init();
    frame.pack();
    // The fixed 640 by 480 size replaces the size that pack worked out.
    frame.setSize(new Dimension(640,480));
    frame.show();
  }
}
