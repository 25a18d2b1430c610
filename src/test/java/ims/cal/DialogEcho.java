/*
 * Runs Start.main with a global AWT window listener that prints each opened dialog's message, so
 * that a test reading the output can see modal dialogs.
 */
package ims.cal;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper: runs Start.main, printing the message of each dialog it opens.
 */
public class DialogEcho
{
	public static void main(String[] args)
	{
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if( e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog )
			{
				JDialog dialog = (JDialog)e.getSource();
				// Assumes the dialog's first component is a JOptionPane.
				System.out.println("dialog: "+((JOptionPane)dialog.getContentPane().getComponent(0)).getMessage());
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		Start.main(args);
	}
}
