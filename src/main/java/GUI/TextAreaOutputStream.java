package GUI;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * Appends everything written to it to a text area.
 */
public class TextAreaOutputStream extends OutputStream
{
	private JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea)
	{
		this.textArea = textArea;
	}

	@Override
	public void write(int b)
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		textArea.append(new String(b, off, len));
	}
}
