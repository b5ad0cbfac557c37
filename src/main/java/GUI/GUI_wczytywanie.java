/*
 * Fixed-size internal frame shown while background work runs, holding a localized message and an
 * image loaded from ob.gif. GUI_methods adds it to the main frame and registers it through setGw.
 */
package GUI;

import CyviVex.SwfReader;

import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;

public class GUI_wczytywanie extends JInternalFrame {
	ImageIcon image;
	public GUI_wczytywanie() 
	{
		getContentPane().setLayout(new FlowLayout());
		// Closing is ignored; the code that opened the frame disposes it when the work ends.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setSize(459, 151);
		setTitle(SwfReader.msgs.getString("process"));
		
		JTextPane trwaPrzetwarzaniePlikuTextPane = new JTextPane();
		trwaPrzetwarzaniePlikuTextPane.setEditable(false);
		trwaPrzetwarzaniePlikuTextPane.setOpaque(false);
		trwaPrzetwarzaniePlikuTextPane.setText(SwfReader.msgs.getString("InfoTool"));
		getContentPane().add(trwaPrzetwarzaniePlikuTextPane);
		
		image = new ImageIcon("ob.gif");
		JLabel img = new JLabel(image);
		getContentPane().add(img);
	}
}
