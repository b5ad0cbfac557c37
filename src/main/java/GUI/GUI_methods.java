/*
 * Internal frame that lists a SWF's method bodies in a combo box, shows the selected body's code
 * text, opens its bytes in a hex editor, and reads an id list from a text field for two bulk
 * edits. Remove turns each listed combo position into a method key and passes the keys to
 * swf.methodBodyInfo.removeMethods in a background worker while a loading frame is shown. NOP
 * writes the byte 0x02 at each listed number, used as a raw position in swf.bbuf. On success both
 * workers dispose this frame and gui.gw and call gui.refresh. Method keys are parsed back out of
 * the combo item text, so the label format built in setComboBox must stay stable.
 */
package GUI;

import CyviVex.SwfReader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import jhe.hexed.JHexEditor;

public class GUI_methods extends JInternalFrame
{
	/**
	 * Receives the "code" entry of the method picked in the combo box.
	 */
	private JTextArea opcodesTextArea;
	/**
	 * Holds the id list used by both remove and NOP: remove reads it as combo positions, NOP as
	 * raw buffer positions.
	 */
	private JTextField dousunieciaTextField;
	private JComboBox metodyComboBox;
	private SwfReader swf;
	private GUIswfReader gui;
	public GUI_methods(SwfReader swf,GUIswfReader gui)
	{
		super(SwfReader.msgs.getString("methods"), true, true, true, true);
		this.setSize(806, 565);
		this.swf=swf;
		this.gui=gui;
		
		metodyComboBox = new JComboBox();
		// Item text ends with the list's bracketed form, a space, then the method key. Skipping
		// past the first "]" and the space leaves that key, so "id. 0 foo [3, 10] 7" gives 7,
		// which indexes getMethod_body_info().
		metodyComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// addItem fires this listener when the first item becomes selected. The box stays
				// disabled while it is filled, so those events are ignored, which also keeps
				// opcodesTextArea, assigned further down, from being used while it is still null.
				if(metodyComboBox.isEnabled())
				{
					String s=(String) (metodyComboBox.getSelectedItem());
					int method=Integer.parseInt(s.substring(s.indexOf("]")+2,s.length()));
					String code=(String) swf.methodBodyInfo.getMethod_body_info().get(method).get("code");
					opcodesTextArea.setText(code);	
				}
			}
		});
		metodyComboBox.setEnabled(false);
		setComboBox(swf.methodBodyInfo.getMethods(),swf.traitInfo.getMethodsNames());
		JLabel metodyLabel = new JLabel();
		metodyLabel.setText("Metody");
		// The bundle text replaces the literal set on the line above.
		metodyLabel.setText(SwfReader.msgs.getString("methods"));
		
		JButton usunButton = new JButton();
		usunButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				int n = JOptionPane.showConfirmDialog(null, SwfReader.msgs.getString("QremoveMethods"),SwfReader.msgs.getString("question"), JOptionPane.YES_NO_OPTION);
				if(n==JOptionPane.YES_OPTION)
				{
					// The removal runs off the event thread; the loading frame is created below,
					// after execute().
					SwingWorker worker = new SwingWorker(){
						@Override
						protected Object doInBackground() {
							swf.methodBodyInfo.removeMethods(getToRemove());
							return null;
						}
						@Override
						protected void done() {
							// If the ids could not be read, the trace goes to the console area, the
							// loading frame closes and this frame stays open.
							try
							{
								get();
							}catch(Exception e)
							{
								e.printStackTrace();
								gui.gw.dispose();
								return;
							}
							// Success path: close this frame and the loading frame, then let the
							// owner redraw from the changed data.
							getThis().dispose();
							gui.gw.dispose();
							gui.refresh();
						}
					};
					worker.execute();
					// run() is called directly, so the loading frame is built in this event-thread
					// handler. done() is queued to the same thread and cannot run until this
					// handler returns, so gui.gw already points at this dialog when done()
					// disposes it.
					Runnable r = new Runnable() {
						public void run() {
							try
							{
								GUI_wczytywanie dialog = new GUI_wczytywanie();
								gui.frame.getContentPane().add(dialog);
								dialog.setVisible(true);
								dialog.toFront();
								gui.setGw(dialog);
							}catch(Exception e) {e.printStackTrace();}
						}
					};
					r.run();
				}
			}
		});
		usunButton.setText("Usu\u0144");
		usunButton.setText(SwfReader.msgs.getString("remove"));
		
		dousunieciaTextField = new JTextField();
		
		JLabel np1567Label = new JLabel();
		np1567Label.setText("id np. 1-5, 6,7");
		
		JLabel idpozycjaRozmiarLabel = new JLabel();
		idpozycjaRozmiarLabel.setText("id. [pozycja, rozmiar, method]");
		idpozycjaRozmiarLabel.setText(SwfReader.msgs.getString("m1"));
		
		JButton hexBodyButton = new JButton();
		hexBodyButton.setToolTipText("Wy\u015bwietla kod wybranej metody.");
		hexBodyButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				hexView();
			}
		});
		hexBodyButton.setText("hexCode");
		
		JButton NopButton = new JButton();
		NopButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				int n = JOptionPane.showConfirmDialog(null,"Czy na pewno chcesz zamienic instrukcje na nop-y ?","Pytanie",JOptionPane.YES_NO_OPTION);
				if(n==JOptionPane.YES_OPTION)
				{
					// Unlike removal, no loading frame is opened here; on failure only the trace
					// is printed and this frame stays open.
					SwingWorker worker = new SwingWorker(){
						@Override
						protected Object doInBackground() {
							nopuj();
							return null;
						}
						@Override
						protected void done() {
							try
							{
								get();
							}catch(Exception e)
							{
								e.printStackTrace();
								return;
							}
							getThis().dispose();
							gui.gw.dispose();
							gui.refresh();
						}
					};
					worker.execute();
				}
			}
		});
		NopButton.setText("NOP");
		
		JScrollPane scrollPane = new JScrollPane();
		opcodesTextArea= new JTextArea();
		scrollPane.setViewportView(opcodesTextArea);
		
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
								.addGap(176)
								.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
									.addComponent(hexBodyButton, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
									.addComponent(usunButton, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
									.addComponent(NopButton, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE))
								.addGap(98))
							.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
									.addComponent(idpozycjaRozmiarLabel)
									.addGroup(groupLayout.createSequentialGroup()
										.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(np1567Label)
												.addPreferredGap(ComponentPlacement.RELATED))
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(metodyLabel)
												.addGap(20)))
										.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
											.addComponent(metodyComboBox, 0, 266, Short.MAX_VALUE)
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(dousunieciaTextField, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
												.addGap(3)))
										.addGap(3)))
								.addGap(25)))
					.addGap(24)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 368, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(99)
					.addComponent(idpozycjaRozmiarLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(metodyComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addGap(30))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(metodyLabel)
							.addPreferredGap(ComponentPlacement.RELATED)))
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(dousunieciaTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addGap(25)
							.addComponent(usunButton)
							.addGap(18)
							.addComponent(hexBodyButton)
							.addGap(18)
							.addComponent(NopButton)
							.addContainerGap(197, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(np1567Label)
							.addContainerGap())))
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 496, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(24, Short.MAX_VALUE))
		);
		// Gives the hex and remove buttons the same width.
		groupLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {hexBodyButton, usunButton});
		getContentPane().setLayout(groupLayout);
	}
	/**
	 * Appends one item per key of al, in insertion order, as "id. <i> [name ]<list> <key>", with
	 * the name from al2 only when present. i counts from zero in each call, so the shown id equals
	 * the item's combo position only if the box starts empty, as it does from the constructor. The
	 * ids a user types are read as combo positions. Disabling the box during the loop keeps the
	 * selection listener quiet.
	 */
	public void setComboBox(LinkedHashMap<Integer,ArrayList<Integer>> al,LinkedHashMap<Integer,String> al2)
	{
		metodyComboBox.setEnabled(false);
		Collection c=al.keySet();
		Iterator iter=c.iterator();
		int tmp;
		for(int i=0;iter.hasNext();i++)
		{
			tmp=(Integer) iter.next();
			if(al2.get(tmp)!=null)
				metodyComboBox.addItem("id. "+i+ " "+al2.get(tmp)+" "+al.get(tmp)+" "+tmp);
			else
				metodyComboBox.addItem("id. "+i+" "+al.get(tmp)+" "+tmp);
		}
		metodyComboBox.setEnabled(true);
	}
	/**
	 * Listens to both press and release because Swing reports the popup trigger on either,
	 * depending on the platform.
	 */
	private static void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}
			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}
	/**
	 * Parses the field, for example "1-5,6,7". Ranges are inclusive and a reversed range adds
	 * nothing. Each id is a combo box position and is turned into a method number. Duplicates are
	 * kept. Spaces around a token, as in "1-5, 6,7", are dropped; a token that is not a plain integer
	 * then throws NumberFormatException.
	 */
	public Integer[] getToRemove()
	{
		ArrayList<Integer> al=new ArrayList<Integer>();
		String s=dousunieciaTextField.getText();
		if(!s.contains(","))
			s+=",";
		// An empty field becomes "," and yields no tokens, so the result is an empty array.
		StringTokenizer st=new StringTokenizer(s,",");
		while(st.hasMoreTokens())
		{
			String ss=st.nextToken().trim();
			if(ss.contains("-"))
			{
				// A token with a "-" but only one number, such as "4-", throws
				// NoSuchElementException at the second nextToken. Numbers after a second "-" are
				// ignored.
				StringTokenizer st2=new StringTokenizer(ss,"-");
				int a=Integer.parseInt(st2.nextToken());
				int b=Integer.parseInt(st2.nextToken());
				for(int i=a;i<=b;i++)
				{
					// Each position goes through indexTomethod, so a position past the last item
					// fails there.
					al.add(indexTomethod(i));
				}
			}
			else
				al.add(indexTomethod(Integer.parseInt(ss)));
		}
		Integer[] result=new Integer[al.size()];
		result=al.toArray(result);
		return result;
	}
	/**
	 * Parses the field the same way as getToRemove, but returns the numbers unchanged instead of
	 * mapping them through the combo box. An empty field gives an empty array.
	 */
	public Integer[] getToNop()
	{
		ArrayList<Integer> al=new ArrayList<Integer>();
		String s=dousunieciaTextField.getText();
		if(!s.contains(","))
			s+=",";
		StringTokenizer st=new StringTokenizer(s,",");
		while(st.hasMoreTokens())
		{
			String ss=st.nextToken().trim();
			if(ss.contains("-"))
			{
				StringTokenizer st2=new StringTokenizer(ss,"-");
				int a=Integer.parseInt(st2.nextToken());
				int b=Integer.parseInt(st2.nextToken());
				for(int i=a;i<=b;i++)
				{
					al.add(i);
				}
			}
			else
				al.add(Integer.parseInt(ss));
		}
		Integer[] result=new Integer[al.size()];
		result=al.toArray(result);
		return result;
	}
	/**
	 * Gives the anonymous workers a handle on this frame, because inside them "this" refers to the
	 * worker.
	 */
	private GUI_methods getThis()
	{
		return this;
	}
	/**
	 * Writes the byte 0x02 into swf.bbuf at each position from getToNop, one byte per position;
	 * duplicates rewrite the same byte. It is called from the NOP worker, so the writes run off
	 * the event thread.
	 */
	private void nopuj()
	{
		Integer[] toNop=getToNop();
		System.out.println(toNop.length);
		for(int i=0;i<toNop.length;i++)
		{
			swf.bbuf.put(toNop[i], (byte) 0x02);
			System.out.println("nop");
		}
	}
	/**
	 * Parses the method key from the item at combo position i, the same way as the selection
	 * listener: "id. 2 [5, 9] 14" gives 14. An index with no item gives a null string and a
	 * NullPointerException.
	 */
	public int indexTomethod(int i)
	{
		String s=(String) (metodyComboBox.getItemAt(i));
		int method=Integer.parseInt(s.substring(s.indexOf("]")+2,s.length()));
		return method;
	}
	public void hexView()
	{
		// Uses the current selection. The lookup is outside the try, so its exceptions reach the
		// caller instead of being printed.
		int method=indexTomethod(metodyComboBox.getSelectedIndex());
		try
		{
			// getCodes() is indexed by the method key, not by the combo position.
			byte[] b=swf.methodBodyInfo.getCodes().get(method);
			JHexEditor jhe1 = new JHexEditor(b);
			gui.frame.getContentPane().add(jhe1);
			jhe1.setVisible(true);
			jhe1.toFront();
		}catch(Exception e) {e.printStackTrace();}
	}
}
