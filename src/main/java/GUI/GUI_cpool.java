package GUI;

import CyviVex.SwfReader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Internal frame that lists the constant-pool strings of the last read doABC and renames them.
 */
public class GUI_cpool extends JInternalFrame
{
	private JTextField idsTextField;
	private JTextField nazwaTextField;
	private SwfReader swf;
	private GUIswfReader gui;

	public GUI_cpool(SwfReader swf, GUIswfReader gui)
	{
		super(SwfReader.msgs.getString("names"), true, true, true, true);
		this.setSize(600, 500);
		this.swf = swf;
		this.gui = gui;

		JTextArea stringsTextArea = new JTextArea();
		stringsTextArea.setEditable(false);
		ArrayList<String> strings = swf.cpoolInfo.getStrings();
		for (int i = 1; i < strings.size(); i++)
		{
			stringsTextArea.append(i + ": " + strings.get(i) + "\n");
		}
		getContentPane().add(new JScrollPane(stringsTextArea), BorderLayout.CENTER);

		idsTextField = new JTextField();
		nazwaTextField = new JTextField();
		JButton zmienButton = new JButton(SwfReader.msgs.getString("change"));
		zmienButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				int n = JOptionPane.showConfirmDialog(null, SwfReader.msgs.getString("QchangeNames"), SwfReader.msgs.getString("question"), JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION)
				{
					zmienNazwy();
				}
			}
		});
		JPanel panel = new JPanel(new GridLayout(3, 2));
		panel.add(new JLabel("id np. 1-5,6,7"));
		panel.add(idsTextField);
		panel.add(new JLabel(SwfReader.msgs.getString("newName")));
		panel.add(nazwaTextField);
		panel.add(new JLabel());
		panel.add(zmienButton);
		getContentPane().add(panel, BorderLayout.SOUTH);
	}

	/**
	 * Renames in the background, passing null for an empty name, then closes this frame and the
	 * loading frame and lets the main window reload the changed data.
	 */
	private void zmienNazwy()
	{
		final Integer[] ids = getIds();
		final String nazwa = nazwaTextField.getText().isEmpty() ? null : nazwaTextField.getText();
		SwingWorker worker = new SwingWorker()
		{
			@Override
			protected Object doInBackground()
			{
				swf.cpoolInfo.changeStrings(ids, nazwa);
				return null;
			}

			@Override
			protected void done()
			{
				// A bad id leaves the pool as it was: the trace goes to the console area, the
				// loading frame closes and this frame stays open.
				try
				{
					get();
				} catch (Exception e)
				{
					e.printStackTrace();
					gui.gw.dispose();
					return;
				}
				GUI_cpool.this.dispose();
				gui.gw.dispose();
				gui.refresh();
			}
		};
		worker.execute();
		GUI_wczytywanie dialog = new GUI_wczytywanie();
		gui.frame.getContentPane().add(dialog);
		dialog.setVisible(true);
		dialog.toFront();
		gui.setGw(dialog);
	}

	/**
	 * Parses the field, for example "1-5,6,7": ranges are inclusive, each index counts once.
	 */
	private Integer[] getIds()
	{
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		for (String s : idsTextField.getText().split(","))
		{
			String[] zakres = s.trim().split("-");
			int a = Integer.parseInt(zakres[0].trim());
			int b = Integer.parseInt(zakres[zakres.length - 1].trim());
			for (int i = a; i <= b; i++)
			{
				ids.add(i);
			}
		}
		return ids.toArray(new Integer[0]);
	}
}
