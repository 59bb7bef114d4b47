/*
 * Provides a small Swing window for marking one bar of one of the tiling's five sequences as
 * forced, or for previewing it. The radio buttons and the text field set three fields (sequence,
 * length, barNum), and the Preview and Force handlers read them. Each handler first calls
 * getBarNum and does nothing unless the text parses. Preview paints the chosen bar's line in red,
 * clipped to the tiling's bounding box, without calling force. Force marks the bar forced with the
 * chosen length, rebuilds pt.forcedBars over the same box and redraws the panel.
 */
package net.pellara.penrose;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Frame for forcing new bars onto a sequence of the tiling, using the
 * bounding box from the PenroseTiling
**/
public class ForceBarFrame extends JFrame {
	
	/**
	 * Tiling whose fiveFold sequences get forced bars and whose forcedBars array Force replaces.
	 */
	protected PenroseTiling pt;
	/**
	 * Panel that Preview paints on and that Force redraws.
	 */
	protected PenrosePanel pp;
	/**
	 * An index 0 to 4 into fiveFold.sequences, not degrees. Its default 0 matches the
	 * initially selected "0" button.
	 */
	protected int sequence;
	/**
	 * True for "Long", false for "Short". It is passed as the second argument to force, and its
	 * default matches the initially selected Long button.
	 */
	protected boolean length = true;
	/**
	 * Holds the last bar number parsed from barText. It is reset to 0 on a failed parse and is
	 * read only after getBarNum returns true.
	 */
	protected long barNum = 0;

	private JTextField barText;

	/**
	 * Takes the tiling and panel from PenroseApplet's static fields, so the applet argument itself
	 * is not read.
	 */
	public ForceBarFrame(PenroseApplet applet) {
		this(PenroseApplet.penroseTiling, 
			PenroseApplet.pPanel);
	}

	public ForceBarFrame(PenroseTiling penroseTiling, PenrosePanel penrosePanel) {
		// Penrose tiling to do stuff to - panel to draw on
		super("Force New Bars");
		setSize(new Dimension(400, 150));
	
		pt = penroseTiling;
		pp = penrosePanel;

		JLabel sequenceLabel = new JLabel("Rotation:");
		JRadioButton sequenceButton0 = new JRadioButton("0");
		// Mnemonics run 1 to 5 while the action commands run 0 to 4, so the key for the "144"
		// button is 3 and its command is "2".
		sequenceButton0.setMnemonic(KeyEvent.VK_1);
		// SequenceListener parses the action command as the array index, while the label shows
		// degrees: index 2 gives 2*72 = 144.
		sequenceButton0.setActionCommand("0");
		sequenceButton0.setSelected(true);
		JRadioButton sequenceButton1 = new JRadioButton("72");
		sequenceButton1.setMnemonic(KeyEvent.VK_2);
		sequenceButton1.setActionCommand("1");
		JRadioButton sequenceButton2 = new JRadioButton("144");
		sequenceButton2.setMnemonic(KeyEvent.VK_3);
		sequenceButton2.setActionCommand("2");
		JRadioButton sequenceButton3 = new JRadioButton("216");
		sequenceButton3.setMnemonic(KeyEvent.VK_4);
		sequenceButton3.setActionCommand("3");
		JRadioButton sequenceButton4 = new JRadioButton("288");
		sequenceButton4.setMnemonic(KeyEvent.VK_5);
		sequenceButton4.setActionCommand("4");

		ButtonGroup sequenceGroup = new ButtonGroup();
		sequenceGroup.add(sequenceButton0);
		sequenceGroup.add(sequenceButton1);
		sequenceGroup.add(sequenceButton2);
		sequenceGroup.add(sequenceButton3);
		sequenceGroup.add(sequenceButton4);
		
		SequenceListener sequenceListener = new SequenceListener();
		sequenceButton0.addActionListener(sequenceListener);
		sequenceButton1.addActionListener(sequenceListener);
		sequenceButton2.addActionListener(sequenceListener);
		sequenceButton3.addActionListener(sequenceListener);
		sequenceButton4.addActionListener(sequenceListener);

		JRadioButton lengthButton0 = new JRadioButton("Long");
		lengthButton0.setMnemonic(KeyEvent.VK_L);
		// Each length button sets the field directly through its own anonymous listener.
		lengthButton0.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				ForceBarFrame.this.length = true;
			}
		});
		lengthButton0.setSelected(true);
		JRadioButton lengthButton1 = new JRadioButton("Short");
		lengthButton1.setMnemonic(KeyEvent.VK_S);
		lengthButton1.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				ForceBarFrame.this.length = false;
			}
		});
		
		ButtonGroup lengthGroup = new ButtonGroup();
		lengthGroup.add(lengthButton0);
		lengthGroup.add(lengthButton1);

		
		barText = new JTextField(10);
		JLabel barTextLabel = new JLabel("Bar Number:");

		JButton previewButton = new JButton("Preview");
		previewButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Preview - like force but doesn't add to pt.forcedBars
					if ( getBarNum() ) {
						// The four bounding-box values are passed in order as the x1, y1, x2, y2
						// corners.
						double[] bBox = pt.getBoundingBox();
						Line2D pLine = 
							pt.fiveFold.sequences[sequence].getLine(barNum,
								bBox[0], bBox[1], bBox[2], bBox[3]);
						pp.paintShape(pLine, Color.red, false);
					}
			}
		});

		JButton forceButton = new JButton("Force");
		forceButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if ( getBarNum() ) {
						// Forcing must happen before getForcedLines, or the new bar would be
						// missing from the rebuilt array.
						pt.fiveFold.sequences[sequence].force(barNum, length);
						// Force bar, then recompute all forced lines for the bounding box
						double[] bBox = pt.getBoundingBox();
						// Gathers forced lines from all five sequences inside the box and replaces
						// the whole array, not just the new bar's entry.
						pt.forcedBars = pt.fiveFold.
							getForcedLines(
								bBox[0], bBox[1],
								bBox[2], bBox[3]);
						pp.redraw();
					}
				}
			});

		JButton doneButton = new JButton("Done");
		doneButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hides the window, then releases its resources.
					hide();
					dispose();
			}
		});


		Container forcePane = getContentPane();
		GridBagLayout gridBag = new GridBagLayout();
		// The single constraints object is reused for every component, so gridwidth carries over
		// until it is changed again.
		GridBagConstraints c = new GridBagConstraints();
		forcePane.setLayout(gridBag);
		c.insets = new Insets(6, 6, 3, 3);
		int whichRow = 0;

		// Rotation buttons
		c.gridx = 0; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceLabel, c); 
		forcePane.add(sequenceLabel);

		c.gridx = 1; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceButton0, c); 
		forcePane.add(sequenceButton0);
		c.gridx = 2; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceButton1, c); 
		forcePane.add(sequenceButton1);
		c.gridx = 3; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceButton2, c); 
		forcePane.add(sequenceButton2);
		c.gridx = 4; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceButton3, c); 
		forcePane.add(sequenceButton3);
		c.gridx = 5; c.gridy = whichRow; 
		gridBag.setConstraints(sequenceButton4, c); 
		forcePane.add(sequenceButton4);


		// Bar number text input
		whichRow++;
		c.gridx = 0; c.gridy = whichRow; 
		gridBag.setConstraints(barTextLabel, c); 
		forcePane.add(barTextLabel);
	
		// Spread over three
		c.gridx = 1; c.gridy = whichRow;
		// The text field spans columns 1 to 3, leaving columns 4 and 5 for Long and Short.
		c.gridwidth = 3;
		gridBag.setConstraints(barText, c); 
		forcePane.add(barText);

		// Long / Short radio buttons
		c.gridx = 4; c.gridy = whichRow;
		// Resets the span to one column so each length button takes a single column.
		c.gridwidth = 1; 
		gridBag.setConstraints(lengthButton0, c); 
		forcePane.add(lengthButton0);
		c.gridx = 5; c.gridy = whichRow;
		gridBag.setConstraints(lengthButton1, c); 
		forcePane.add(lengthButton1);


		// Preview, Force, and Done buttons
		whichRow++;
		c.gridx = 0; c.gridy = whichRow;
		// The span of two stays set for Force and Done as well, so the three buttons cover columns
		// 0-1, 2-3 and 4-5.
		c.gridwidth = 2; 
		gridBag.setConstraints(previewButton, c); 
		forcePane.add(previewButton);
		c.gridx = 2; c.gridy = whichRow;
		gridBag.setConstraints(forceButton, c); 
		forcePane.add(forceButton);
		c.gridx = 4; c.gridy = whichRow;
		gridBag.setConstraints(doneButton, c); 
		forcePane.add(doneButton);
	}

	class SequenceListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The action commands are "0" to "4", so this always yields a valid index into
			// sequences.
			sequence = Integer.parseInt(e.getActionCommand());
		}
	}
	
	class LengthListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.err.println("Action command is " + e.getActionCommand());
			length = Boolean.getBoolean(e.getActionCommand());
			System.err.println("Length is now " + length);
		}
	}

	/**
	 * Returns true and stores the value when the field holds a whole number. Otherwise it sets
	 * barNum to 0, clears the field and returns false: "12" gives 12, while "12.5", " 12" or empty
	 * text fail because parseLong rejects decimals and spaces.
	 */
	protected boolean getBarNum() {
		try {
			barNum = Long.parseLong(barText.getText());
			return true;
		} catch (NumberFormatException e) {
			barNum = 0;
			barText.setText("");
			return false;
		}
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("Penrose Applet With Extensions");
		// Builds the applet with empty properties and calls init before packing, so the static
		// tiling and panel exist when ForceBarFrame reads them.
		PenroseApplet applet = new PenroseApplet(new Properties());
		frame.getContentPane().add("Center", applet);
		applet.init();
		frame.pack();
		frame.setSize(new Dimension(600, 600));
		frame.show();
	
		ForceBarFrame forceFrame = new ForceBarFrame(applet);
		// Closing the force window ends the whole program, main frame included.
		forceFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {System.exit(0);}
        });
		forceFrame.show();
	}
}
