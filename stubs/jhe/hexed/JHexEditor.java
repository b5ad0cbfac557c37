/*
 * Stand-in for the outside hex editor component jhe.hexed.JHexEditor, which no registry here
 * serves. Written for this project from its callers: an internal frame that shows the bytes it is
 * given as rows of offset, hex and ASCII, and writes an edited byte back into that same array.
 */
package jhe.hexed;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class JHexEditor extends JInternalFrame
{
	private static final int ROW = 16;

	public JHexEditor(final byte[] buff)
	{
		super("HexView", true, true, true, true);
		JTable table = new JTable(new AbstractTableModel()
		{
			public int getRowCount()
			{
				return (buff.length + ROW - 1) / ROW;
			}

			public int getColumnCount()
			{
				return ROW + 2;
			}

			public String getColumnName(int col)
			{
				if (col == 0)
				{
					return "Offset";
				}
				return col == ROW + 1 ? "ASCII" : String.format("%X", col - 1);
			}

			public Object getValueAt(int row, int col)
			{
				int i = row * ROW + col - 1;
				if (col == 0)
				{
					return String.format("%08X", row * ROW);
				}
				if (col == ROW + 1)
				{
					StringBuilder s = new StringBuilder();
					for (int j = row * ROW; j < Math.min(buff.length, row * ROW + ROW); j++)
					{
						s.append(buff[j] >= 0x20 && buff[j] < 0x7F ? (char) buff[j] : '.');
					}
					return s.toString();
				}
				return i < buff.length ? String.format("%02X", buff[i]) : "";
			}

			public boolean isCellEditable(int row, int col)
			{
				return col > 0 && col <= ROW && row * ROW + col - 1 < buff.length;
			}

			public void setValueAt(Object value, int row, int col)
			{
				buff[row * ROW + col - 1] = (byte) Integer.parseInt(value.toString().trim(), 16);
				fireTableRowsUpdated(row, row);
			}
		});
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i = 1; i <= ROW; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(28);
		}
		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(ROW + 1).setPreferredWidth(140);
		getContentPane().add(new JScrollPane(table));
		setSize(760, 400);
	}
}
