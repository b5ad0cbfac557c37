/*
 * Builds the main window of a viewer and editor for SWF files and drives a shared SwfReader from
 * its menus and buttons. Opening a file hands it to the reader and sets status JEST_PLIK. "Read
 * tags" fills the header fields and the tag list. "Read doABC" then parses the block chosen in the
 * combo box on a SwingWorker and raises the status to JEST_PLIK_I_DANE, which the Methods and
 * Names menu items require. Child windows and the loading dialog are added to a desktop pane, and
 * System.out and System.err are redirected into the console text area.
 */
package GUI;

import CyviVex.Headers;
import CyviVex.SwfReader;
import CyviVex.SwfReader.Statusy;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jhe.hexed.JHexEditor;

public class GUIswfReader {

	private JButton hexviewButton;
	private JButton czytajDoabcButton;
	private JButton czytajSwfButton;
	private JTextArea konsolaTextArea;
	/**
	 * Holds HashMap<String,Integer> items, one per doABC block; getDoAbcPoz reads the first value
	 * of the selected map as the block's position and getDoAbcSize reads the second.
	 */
	private JComboBox comboBox;
	private JTextArea doabcTextArea;
	private JTextArea pozostaletagiTextArea;
	private JTextField framerateTextField;
	private JTextField framecountTextField;
	private JTextField ymaxTextField;
	private JTextField yminTextField;
	private JTextField xmaxTextField;
	private JTextField xminTextField;
	private JTextField rozmiarTextField;
	private JTextField wersjaTextField;
	/**
	 * Its content pane is the desktop pane, so every child window added through
	 * getFrame().getContentPane() or frame.getContentPane() is placed inside the main window.
	 */
	public  JFrame frame;
	/**
	 * The status field of this reader decides which menu actions do anything, and several
	 * listeners write it directly.
	 */
	private SwfReader swf;
	
	JDesktopPane desktopPane;

	/**
	 * Loading dialog of the most recent background parse; each worker's done() disposes whatever
	 * this field holds when it runs.
	 */
	GUI_wczytywanie gw;

	/**
	 * The listeners only read the swf field when they fire, so storing it after createContents is
	 * enough for them to see it.
	 */
	public GUIswfReader(SwfReader swf) {
		createContents();
		this.swf = swf;
	}

	private void createContents() {
		// This local shadows the field; setFrame stores it, and the layout code further down keeps
		// using the local.
		JFrame frame = new JFrame();
		this.setFrame(frame);
		getFrame().setTitle("Swf Reader 0.8.7.2 www.swf-tools.example");
		getFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
	     // Made the content pane so that later add() calls put child windows on the desktop; it is
	     // not opaque, so the frame's background shows through.
	     desktopPane = new JDesktopPane();
		 desktopPane.setOpaque(false);
		 getFrame().setContentPane(desktopPane);

		JMenuBar menuBar = new JMenuBar();
		getFrame().setJMenuBar(menuBar);

		JMenu plikMenu = new JMenu();
		plikMenu.setText("Plik");
		// Each literal setText in this method is immediately replaced by the string from the
		// SwfReader.msgs bundle, so the bundle decides the visible text.
		plikMenu.setText(SwfReader.msgs.getString("file"));
		menuBar.add(plikMenu);
		//opcja wczytaj
		final JFileChooser fc = new JFileChooser();// klasa do wybierania pliku
		
		JMenuItem wczytajMenuItem = new JMenuItem();

		// The return value of showOpenDialog is ignored; the chooser's own action listener below
		// handles the user's choice.
		wczytajMenuItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				fc.showOpenDialog(getFrame());
			}
		});
		this.czytajDoabcButton = new JButton();
		this.czytajSwfButton = new JButton();
		fc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == fc) {
					String returnVal;
					returnVal = e.getActionCommand();
					// On approval the form is cleared before the new file is read. The buttons are
					// then set to the post-open state: read tags and hex view are enabled, read
					// doABC stays disabled until headersTags finds entries. Status is set last, to
					// JEST_PLIK.
					if (returnVal.equals(JFileChooser.APPROVE_SELECTION)) {

						clear();
						File file = fc.getSelectedFile();
						showInfo(SwfReader.msgs.getString("chooseFile"));
						swf.czytajSwf(file);
						swf.setGui(getThis());
						czytajSwfButton.setEnabled(true);
						czytajDoabcButton.setEnabled(false);
						hexviewButton.setEnabled(true);
						swf.status = Statusy.JEST_PLIK;
					} else {
						// A cancelled dialog also disables read tags, even when a file was loaded
						// earlier.
						czytajSwfButton.setEnabled(false);
					}
				}
			}
		});

		wczytajMenuItem.setText("Wczytaj");

		wczytajMenuItem.setText(SwfReader.msgs.getString("open"));
		plikMenu.add(wczytajMenuItem);
		final JFileChooser fc2 = new JFileChooser();// klasa do wybierania pliku
		JMenuItem zapiszJakoMenuItem = new JMenuItem();
		zapiszJakoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fc2.showSaveDialog(getFrame());
			}
		});
		zapiszJakoMenuItem.setText("Zapisz jako");
		zapiszJakoMenuItem.setText(SwfReader.msgs.getString("saveAs"));
		plikMenu.add(zapiszJakoMenuItem);
		/** fc2 sluzy do zapisywania swf'a */
		fc2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == fc2) {
					String returnVal;
					returnVal = e.getActionCommand();
					if (returnVal.equals(JFileChooser.APPROVE_SELECTION)) {
						// Offers the ten compression levels 0 to 9 as strings. The chosen string
						// is passed through Integer.parseInt, so "6" becomes level 6.
						Object[] possibilities = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
						String s = (String) JOptionPane.showInputDialog(frame,
								SwfReader.msgs.getString("Icompress"), SwfReader.msgs.getString("compress"),
								JOptionPane.PLAIN_MESSAGE, null, possibilities, "ham");
						// showInputDialog returns null when the user cancels, and then nothing is
						// saved.
						if (s != null) {
							File file = fc2.getSelectedFile();
							swf.zapiszSWF(file, Integer.parseInt(s));
						}
					}
				}
			}
		});

		JMenu edycjaMenu = new JMenu();
		edycjaMenu.setText("Edycja");
		edycjaMenu.setText(SwfReader.msgs.getString("edit"));
		menuBar.add(edycjaMenu);
		//tworzymy kolejna zakladke w ktorej wywalamy Metody
		JMenuItem metodyMenuItem = new JMenuItem();
		/** aby metody wywolywly sie bedaca do tego wymagane jest wczytanie
		 * calej struktury swf' */
		metodyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The window opens only after a doABC parse; with status JEST_PLIK the click does
				// nothing and shows no message.
				if (swf.status == Statusy.JEST_PLIK_I_DANE) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								GUI_methods frame = new GUI_methods(swf,getThis());
								getThis().frame.getContentPane().add(frame);
								frame.setVisible(true);
								frame.toFront();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				else if (swf.status == Statusy.NIE_MA_PLIKU) {
					showError(SwfReader.msgs.getString("Wfile"));
				}
			}
		});
		metodyMenuItem.setText("Metody");

		metodyMenuItem.setText(SwfReader.msgs.getString("methods"));
		edycjaMenu.add(metodyMenuItem);
		// tworzymy kolejna zakladke w ktorej mozemy podejrzec constant pool'skie
		// poszczegolnych klas
		/* --> nazwy */
		JMenuItem nazwyMenuItem = new JMenuItem();
		nazwyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (swf.status == Statusy.JEST_PLIK_I_DANE) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								GUI_cpool frame = new GUI_cpool(swf,getThis());
								getFrame().getContentPane().add(frame);
								frame.setVisible(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else if (swf.status == Statusy.NIE_MA_PLIKU) {
					// Unlike the Methods item, this shows a fixed message with a null parent
					// instead of a string from the bundle.
					JOptionPane.showMessageDialog(null, "Brak pliku albo nie wczyta\u0142e\u015b doABC", "Ostrze\u017cenie", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		nazwyMenuItem.setText("Nazwy");

		nazwyMenuItem.setText(SwfReader.msgs.getString("names"));
		edycjaMenu.add(nazwyMenuItem);

		JLabel tagiLabel = new JLabel();
		tagiLabel.setText("Tagi");
		tagiLabel.setText(SwfReader.msgs.getString("tags"));

		JLabel wersjaLabel = new JLabel();
		wersjaLabel.setText("Wersja:");
		wersjaLabel.setText(SwfReader.msgs.getString("version"));

		JLabel rozmiarLabel = new JLabel();
		rozmiarLabel.setText("Rozmiar:");
		rozmiarLabel.setText(SwfReader.msgs.getString("size"));

		JLabel xminLabel = new JLabel();
		xminLabel.setText("xMin:");

		JLabel xmaxLabel = new JLabel();
		xmaxLabel.setText("xMax:");

		JLabel yminLabel = new JLabel();
		yminLabel.setText("yMin:");

		JLabel ymaxLabel = new JLabel();
		ymaxLabel.setText("yMax:");

		JLabel framecountLabel = new JLabel();
		framecountLabel.setText("FrameCount:");
		framecountLabel.setText(SwfReader.msgs.getString("frameCount"));

		JLabel framerateLabel = new JLabel();
		framerateLabel.setText("FrameRate:");
		framerateLabel.setText(SwfReader.msgs.getString("frameRate"));

		wersjaTextField = new JTextField();

		rozmiarTextField = new JTextField();

		xminTextField = new JTextField();

		xmaxTextField = new JTextField();

		yminTextField = new JTextField();

		ymaxTextField = new JTextField();

		framecountTextField = new JTextField();

		framerateTextField = new JTextField();

		doabcTextArea = new JTextArea();

		// Stays disabled until a file is approved in the open dialog.
		czytajSwfButton.setEnabled(false);
		// przycisk który czyta 'dane' ze struktury swf'a
		czytajSwfButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// wczytaj swf
				if (swf.getStatus() == Statusy.JEST_PLIK) {
					headersTags();
					// wersja powinna byc 9
					if (swf.headers.getHeaders().get("Wersja").get(1) != 9) {
						showError(SwfReader.msgs.getString("WFlash"));
					}
					// With no doABC blocks the status is kept at JEST_PLIK, so the Methods and
					// Names items stay unavailable.
					if (swf.doABC.size() == 0) {
						showError(SwfReader.msgs.getString("WdoABC"));
						swf.status = Statusy.JEST_PLIK;
					}

				}
			}
		});
		czytajSwfButton.setText("Czytaj Tagi");
		czytajSwfButton.setText(SwfReader.msgs.getString("readTags"));

		JScrollPane tagiScrollPane = new JScrollPane();

		// tags area
		pozostaletagiTextArea = new JTextArea(10, 10);

		tagiScrollPane.setViewportView(pozostaletagiTextArea);
		pozostaletagiTextArea.setLineWrap(true);

		JLabel naglowekSwfLabel = new JLabel();
		naglowekSwfLabel.setText("Nag\u0142\u00f3wek SWF");
		naglowekSwfLabel.setText(SwfReader.msgs.getString("SwfHeader"));

		JScrollPane doabcScrollPane = new JScrollPane();
		doabcScrollPane.setViewportView(doabcTextArea);
		// doabc area

		JLabel doabcLabel = new JLabel();
		doabcLabel.setText("doABC");

		comboBox = new JComboBox();

		// headersTags enables this button once the combo box holds at least one block.
		czytajDoabcButton.setEnabled(false);
		czytajDoabcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Instances of javax.swing.SwingWorker are not reusable, so
				// we create new instances as needed. Only the parse runs in the background; the
				// dump is shown in done(), on the event thread.
				final int poz = getDoAbcPoz();
				SwingWorker worker = new SwingWorker() {
					public Object doInBackground() {
						return swf.getDoABC(poz);
					}

					/* Executed in event dispatching thread */
					public void done() {
						showDoABC(this);
						gw.dispose();
						// Only here does the status reach JEST_PLIK_I_DANE, which opens the
						// Methods and Names windows.
						swf.status = Statusy.JEST_PLIK_I_DANE;
					}
				};
				// The parse starts before the loading dialog is built, but done() is queued on the
				// event thread. It cannot run until this handler returns, and by then setGw has
				// stored the dialog it disposes.
				worker.execute();
				Runnable r = new Runnable() {
					public void run() {
						try {
							GUI_wczytywanie dialog = new GUI_wczytywanie();
							getThis().frame.getContentPane().add(dialog);
							dialog.setVisible(true);// pokazuje dialog
							dialog.toFront();
							getThis().setGw(dialog);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				// Runs the Runnable directly on the event thread, so the dialog is shown and
				// stored in gw before the handler returns.
				r.run();

			}
		});
		czytajDoabcButton.setText("Czytaj doABC");
		czytajDoabcButton.setText(SwfReader.msgs.getString("readDoABC"));

		JScrollPane konsolaScrollPane = new JScrollPane();

		konsolaTextArea = new JTextArea();
		konsolaScrollPane.setViewportView(konsolaTextArea);
		konsolaTextArea.setText("konsola");
		konsolaTextArea.setText(SwfReader.msgs.getString("consola"));
		
		// Every later System.out and System.err print, including the printStackTrace calls in this
		// class's catch blocks, is written into the console area.
		PrintStream out = new PrintStream(new TextAreaOutputStream(konsolaTextArea));
		System.setOut(out);
		System.setErr(out);

		// przycisk ktory sluzy do aktualnizacji danych w oknie
		JButton odswiezButton = new JButton();

		odswiezButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// Clears the form and reads the headers on the event thread, then parses the
				// doABC block again in the background.
				clear();
				headersTags();
				final int poz = getDoAbcPoz();
				SwingWorker worker = new SwingWorker() {
					@Override
					public Object doInBackground() {
						return swf.getDoABC(poz);
					}

					/* Executed in event dispatching thread */
					public void done() {
						showDoABC(this);
						gw.dispose();

					}
				};
				worker.execute();
				Runnable r = new Runnable() {
					public void run() {
						try {
							GUI_wczytywanie dialog = new GUI_wczytywanie();
							getThis().frame.getContentPane().add(dialog);
							dialog.setVisible(true);// pokazuje dialog
							dialog.toFront();
							getThis().setGw(dialog);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				r.run();
			}
		});
		odswiezButton.setText("Odswie\u017c");
		odswiezButton.setText(SwfReader.msgs.getString("refresh"));

		hexviewButton = new JButton();
		hexviewButton.setEnabled(false);
		hexviewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							// Shows the whole backing array of swf.bbuf, which ByteBuffer.array()
							// returns regardless of the buffer's position and limit.
							JHexEditor jhe = new JHexEditor(swf.bbuf.array());
							getThis().frame.getContentPane().add(jhe);
							jhe.setVisible(true);
							jhe.toFront();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		hexviewButton.setText("HexView");

		final JButton dekompresujButton = new JButton();
		dekompresujButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Decompresses in the reader without refreshing any field of the form.
				swf.dekompresuj();
			}
		});
		dekompresujButton.setText("Dekompresuj");
		dekompresujButton.setText(SwfReader.msgs.getString("decompress"));
		
		// The layout is built on the frame's content pane, which is the desktop pane set above.
		GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
		// Horizontally, header labels and fixed 87-pixel fields sit on the left, with the header
		// title and the button column below them. The tag and doABC panes sit on the right, with
		// their labels and the 238-pixel combo box above. The console spans the full width
		// underneath.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addComponent(xminLabel)
									.addGap(96, 96, 96))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addComponent(xmaxLabel)
									.addGap(92, 92, 92))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addComponent(yminLabel)
									.addGap(97, 97, 97))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addComponent(ymaxLabel)
									.addGap(93, 93, 93))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(framecountLabel)
									.addPreferredGap(ComponentPlacement.RELATED))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(framerateLabel)
									.addPreferredGap(ComponentPlacement.RELATED))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(rozmiarLabel)
									.addPreferredGap(ComponentPlacement.RELATED))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(wersjaLabel)
									.addPreferredGap(ComponentPlacement.RELATED)))
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(framerateTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
								.addComponent(framecountTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
								.addComponent(ymaxTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
								.addComponent(yminTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
								.addComponent(xmaxTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
								.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
									.addComponent(xminTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(rozmiarTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
										.addComponent(wersjaTextField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)))))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(naglowekSwfLabel)
							.addGap(68, 68, 68))
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(czytajDoabcButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(czytajSwfButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE)
								.addComponent(odswiezButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(hexviewButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(dekompresujButton, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addGap(27, 27, 27)))
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40, 40, 40)
							.addComponent(tagiScrollPane, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
							.addGap(31, 31, 31)
							.addComponent(doabcScrollPane, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(166, 166, 166)
							.addComponent(tagiLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGap(271, 271, 271)
							.addComponent(doabcLabel)
							.addGap(34, 34, 34)
							.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)))
					.addGap(33, 33, 33))
				.addComponent(konsolaScrollPane, GroupLayout.DEFAULT_SIZE, 1029, Short.MAX_VALUE)
			);
		// Vertically, the title row and the combo box come first. Then the stacked header fields
		// and the five buttons sit beside the two 514-pixel text panes, and the console takes the
		// bottom.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(tagiLabel)
						.addComponent(doabcLabel)
						.addComponent(naglowekSwfLabel)
						.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(33, 33, 33)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(wersjaTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(wersjaLabel))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(rozmiarTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(rozmiarLabel))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(xminLabel)
								.addComponent(xminTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(xmaxLabel)
								.addComponent(xmaxTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(yminLabel)
								.addComponent(yminTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(ymaxLabel)
								.addComponent(ymaxTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(framecountTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(framecountLabel))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(framerateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(framerateLabel))
							.addGap(45, 45, 45)
							.addComponent(czytajSwfButton)
							.addGap(16, 16, 16)
							.addComponent(czytajDoabcButton)
							.addGap(18, 18, 18)
							.addComponent(odswiezButton)
							.addGap(17, 17, 17)
							.addComponent(hexviewButton)
							.addGap(18, 18, 18)
							.addComponent(dekompresujButton)
							.addGap(18, 18, 18))
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(doabcScrollPane, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE)
								.addComponent(tagiScrollPane, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE))
							.addGap(6, 6, 6)))
					.addGap(18, 18, 18)
					.addComponent(konsolaScrollPane, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
			);
		frame.getContentPane().setLayout(groupLayout);
		// pack sizes the frame from the preferred sizes given in the layout.
		frame.pack();
	}

	/**
	 * Appends every map in list order without removing earlier items; clear() is what empties the
	 * combo box.
	 */
	public void setComboBox(final ArrayList<HashMap<String, Integer>> al) {
		for (int i = 0; i < al.size(); ++i) {
			comboBox.addItem(al.get(i));
		}
	}

	/* czysci wszystkie pola formularza */
	public void clear() {
		comboBox.removeAllItems();
		doabcTextArea.setText("");
		framecountTextField.setText("");
		framerateTextField.setText("");
		pozostaletagiTextArea.setText("");
		rozmiarTextField.setText("");
		wersjaTextField.setText("");
		xmaxTextField.setText("");
		xminTextField.setText("");
		ymaxTextField.setText("");
		yminTextField.setText("");
	}

	/**
	 * A null parent lets JOptionPane use its default frame instead of this window.
	 */
	public void showError(final String warning) {
		/* okienko z bledem */
		JOptionPane.showMessageDialog(null, warning,
				SwfReader.msgs.getString("error"), JOptionPane.ERROR_MESSAGE);
	}

	public void showWarning(final String warning) {
		JOptionPane.showMessageDialog(null, warning,
				SwfReader.msgs.getString("warning"), JOptionPane.WARNING_MESSAGE);
	}

	public void showInfo(final String warning) {
		JOptionPane.showMessageDialog(null, warning,
				SwfReader.msgs.getString("information"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}
	public JFrame getFrame() {
		return this.frame;

	}
	/**
	 * Lets the anonymous listeners and runnables reach this instance, since inside them this
	 * refers to the inner object.
	 */
	public GUIswfReader getThis() {
		return this;
	}

	public void setGw(GUI_wczytywanie gw) {
		this.gw = gw;
	}

	/**
	 * Reads the header through swf.headers(). Entry 1 of the "SWF" list is compared with 22342;
	 * any other value triggers a warning, a decompression, a header re-parse from swf.bbuf, and a
	 * fresh headers() call. The fields are then filled from the headers object and the tag list
	 * from getPozostaleTagi.
	 */
	public void headersTags() {
		Headers headers = swf.headers();// wywala header'a, aby gui moglo
										// stworzyc odpowiednie wpisy'y
		int s = headers.getHeaders().get("SWF").get(1);
		if (s != 22342) {

			showWarning(SwfReader.msgs.getString("WNoDecompressed"));
			swf.dekompresuj();
			swf.headers.getSwfHeader(swf.bbuf);
			headers = swf.headers();
		}
		wersjaTextField.setText(headers.getWersja());
		rozmiarTextField.setText(headers.getRozmiar());
		xminTextField.setText(headers.getxMin());
		xmaxTextField.setText(headers.getxMax());
		yminTextField.setText(headers.getyMin());
		ymaxTextField.setText(headers.getyMax());
		framecountTextField.setText(headers.getFrameCount());
		framerateTextField.setText(headers.getFrameRate());
		pozostaletagiTextArea.setText(swf.getPozostaleTagi());
		// The doABC button is enabled only when the combo box already holds entries, while read
		// tags is always disabled afterwards.
		if (comboBox.getItemCount() > 0) {
			czytajDoabcButton.setEnabled(true);
		}
		czytajSwfButton.setEnabled(false);// by nie klikl drugi raz
	}

	/**
	 * Parses synchronously on the calling thread, unlike the worker-based paths.
	 */
	public void doABC() {
		doabcTextArea.setText(swf.getDoABC(getDoAbcPoz()));
	}

	/**
	 * Shows the dump that a worker parsed from its start, or prints its failure to the console
	 * area.
	 */
	private void showDoABC(SwingWorker worker) {
		// get() is called from done(), so the worker has already finished and the call does not
		// block.
		try {
			doabcTextArea.setText((String) worker.get());
			// Moves the caret to the start so the dump is shown from its first line.
			doabcTextArea.setCaretPosition(0);
		} catch (Exception e) {
			// The stack trace goes to the redirected System.err, so it appears in the console
			// area.
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the first value of the selected map in HashMap iteration order. It needs a selected,
	 * non-empty item: a null selection fails when values() is called on it.
	 */
	public int getDoAbcPoz () {
		@SuppressWarnings("unchecked")
		HashMap<String,Integer> hm = (HashMap<String,Integer>) comboBox.getSelectedItem();
		return hm.values().toArray(new Integer[0])[0];
	}
	
	/**
	 * The same as getDoAbcPoz but returns index 1, so the selected map needs at least two values.
	 */
	public int getDoAbcSize() {
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> hm = (HashMap<String, Integer>) comboBox.getSelectedItem();
		return hm.values().toArray(new Integer[0])[1];
	}

	/**
	 * Asks for confirmation, then clears the form and reads the headers again, and the doABC block
	 * in the background. The status is not changed.
	 */
	public void refresh() {
		int n = JOptionPane.showConfirmDialog(null, SwfReader.msgs.getString("QRefresh"),
				SwfReader.msgs.getString("question"), JOptionPane.YES_NO_OPTION);
		// A No or a closed dialog leaves the form as it is.
		if (n == JOptionPane.YES_OPTION) {

			clear();
			headersTags();
			final int poz = getDoAbcPoz();
			// Only done() touches Swing here; gw is whatever dialog was stored last, because this
			// method creates none.
			SwingWorker worker = new SwingWorker() {
				public Object doInBackground() {
					return swf.getDoABC(poz);
				}

				/* Executed in event dispatching thread */
				public void done() {
					showDoABC(this);
					gw.dispose();
				}
			};
			worker.execute();

		}
	}


}
