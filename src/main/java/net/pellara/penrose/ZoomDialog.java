package net.pellara.penrose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a zoom factor. Show it with setVisible(true), then read
 * getValidatedZoom() once it has hidden itself.
 */
public class ZoomDialog extends JDialog {
	private String typedText = null;
	private double defaultZoom;
	/**
	 * Stays 0.0 until the dialog has been answered at least once.
	 */
	private double userZoom;
	JOptionPane optionPane;
	
	/** 
	 * Returns the zoom factor the user entered, or the default
	 * zoom if the dialog was cancelled or closed.
	 */
	public double getValidatedZoom() {
		return userZoom;
	}

	/** Creates the reusable dialog. */
	public ZoomDialog(double defaultZoom) {
		// The parent is a new, never-shown frame. Because the dialog is modal, setVisible(true)
		// blocks until the listener below hides it.
		super(new JFrame(), true);

		setTitle("Set Zoom Level");

		this.defaultZoom = defaultZoom;
		
		final JTextField textField = new JTextField(Double.toString(this.defaultZoom),5);
		
		//Create an array of the text and components to be displayed.
		Object array[] = { "What Zoom Factor would you like?", textField };

		//Create an array specifying the number of dialog buttons
		//and their text.
		Object[] options = { "Set Zoom", "Cancel" };
		
		optionPane = new JOptionPane(
			array,
			JOptionPane.QUESTION_MESSAGE,
			JOptionPane.YES_NO_OPTION,
			null,
			options,
			options[0]
		);

		setContentPane(optionPane);

		//Handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window only sets the pane's value, so the property listener handles it like
		// Cancel and restores the default zoom.
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					/* Instead of directly closing the window,
						* we're going to change the JOptionPane's
						* value property.
						*/
					optionPane.setValue(
						new Integer(JOptionPane.CLOSED_OPTION)
					);
				}
			}
		);
		
		//Handle action events.
		textField.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pressing Enter in the field acts the same as clicking Set Zoom.
					optionPane.setValue("Set Zoom");
				}
			}
		);
		
		//Handle clicks on buttons.
		optionPane.addPropertyChangeListener(
		    
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					String prop = e.getPropertyName();
					
					if (
						isVisible()
						&& (e.getSource() == optionPane)
						&& (prop.equals(JOptionPane.VALUE_PROPERTY)
							|| prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))
					) {
						Object value = optionPane.getValue();
						
						// Resetting the value below fires this listener again; this check stops
						// that second event from being handled.
						if (value == JOptionPane.UNINITIALIZED_VALUE) {
							//Ignore reset.
							return;
						}
						
						//Reset the JOptionPane's value.
						//If you don't do this, then if the user
						//presses the same button next time, no
						//property change event will be fired.
						optionPane.setValue(
							JOptionPane.UNINITIALIZED_VALUE);
		
						// The value is the button label. "Cancel" and the Integer set on window
						// close both take the else branch.
						if (value.equals("Set Zoom")) {
							typedText = textField.getText();
							try { 
							    // Accepts anything Double parses, including zero and negative
							    // values. On a parse failure the dialog stays open.
							    userZoom = Double.parseDouble(typedText);
								// we'll only get here if the above didn't throw an exception
							    setVisible(false); 
							} catch (NumberFormatException e2) { 
							// in case of error, select the contents of the text field:
								textField.selectAll();
								JOptionPane.showMessageDialog(
									ZoomDialog.this,
									"Sorry, \"" + typedText + "\" " +
									"isn't a valid number.",
									"Invalid Number",
									JOptionPane.ERROR_MESSAGE);
								typedText = null;
							}
						} else {
							//user closed dialog or clicked cancel
							userZoom = defaultZoom;
							typedText = null;
							setVisible(false);
						}
					}
				}
			}
		);
	}
}
