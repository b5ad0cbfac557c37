/*
 * Drives SwfReader and its main window on files built by TestSwf. It covers the menus and the
 * starting status, the header fields and tag list, the DoABC combo box and read button, the full
 * DoABC dump and its index tables, decompression, saving as CWS, and the console area. GUI fields
 * are fetched by their names through TestSwf.field.
 */
package CyviVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class SwfReaderTest
{
	/**
	 * Text of a named field of the main window, read as a text field or otherwise as a text area.
	 */
	private static String text(SwfReader swf, String name) throws Exception
	{
		Object o = TestSwf.field(swf.gui, name);
		return o instanceof JTextField ? ((JTextField) o).getText() : ((JTextArea) o).getText();
	}

	@Test
	public void startOpensMainWindowWithItsMenus()
	{
		// main builds and shows the window; the loop keeps the last visible frame whose title
		// starts with "Swf Reader".
		SwfReader.main(new String[0]);
		JFrame frame = null;
		for (Frame f : Frame.getFrames())
		{
			if (f.isVisible() && f.getTitle().startsWith("Swf Reader"))
			{
				frame = (JFrame) f;
			}
		}
		assertEquals(SwfReader.msgs.getString("file"), frame.getJMenuBar().getMenu(0).getText());
		assertEquals(SwfReader.msgs.getString("edit"), frame.getJMenuBar().getMenu(1).getText());
		// A fresh reader with no file starts as NIE_MA_PLIKU.
		assertEquals(SwfReader.Statusy.NIE_MA_PLIKU, new SwfReader().getStatus());
		frame.dispose();
	}

	@Test
	public void readTagsFillsHeaderTagsAndDoAbcBox() throws Exception
	{
		byte[] file = TestSwf.swf(true);
		SwfReader swf = TestSwf.open(file);
		swf.gui.headersTags();
		assertEquals("9", text(swf, "wersjaTextField"));
		assertEquals("" + file.length, text(swf, "rozmiarTextField"));
		assertEquals("0", text(swf, "xminTextField"));
		assertEquals("11000", text(swf, "xmaxTextField"));
		assertEquals("8000", text(swf, "ymaxTextField"));
		assertEquals("24", text(swf, "framerateTextField"));
		assertEquals("1", text(swf, "framecountTextField"));
		String tags = text(swf, "pozostaletagiTextArea");
		// The DoABC tag starts at 27 with a 6-byte long header; the 4 covers the two 2-byte short
		// tags after it, tag 1 and End, and the last line checks End's position.
		int abc = file.length - 4 - 27 - 6;
		// Pozycja and Rozmiar come from the messages bundle, so this assertion holds only when the
		// bundle resolves to those words.
		assertTrue(tags, tags.startsWith("Tag: 69, Pozycja: 21, Rozmiar: 4\nTag: 82, Pozycja: 27, Rozmiar: " + abc + "\nTag: 1,"));
		assertTrue(tags.endsWith("Tag: 0, Pozycja: " + (file.length - 2) + ", Rozmiar: 0\n"));
		// The map's values come in insertion order: position, then length.
		assertEquals(Arrays.asList(27, abc), new ArrayList<Integer>(swf.doABC.get(0).values()));
		assertEquals(27, swf.gui.getDoAbcPoz());
		assertEquals(abc, swf.gui.getDoAbcSize());
		// Finding a DoABC tag enables the read button.
		assertTrue(((JButton) TestSwf.field(swf.gui, "czytajDoabcButton")).isEnabled());
	}

	@Test
	public void fileWithoutDoAbcLeavesReadDoAbcLocked() throws Exception
	{
		SwfReader swf = TestSwf.open(TestSwf.swf(false));
		swf.gui.headersTags();
		assertEquals(0, swf.doABC.size());
		assertEquals(0, ((JComboBox) TestSwf.field(swf.gui, "comboBox")).getItemCount());
		assertFalse(((JButton) TestSwf.field(swf.gui, "czytajDoabcButton")).isEnabled());
	}

	@Test
	public void readDoAbcDumpsEveryBlockToTheTagsEnd() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		String dump = text(swf, "doabcTextArea");
		for (String blok : new String[] { "doABC", "cpool_info", "method_info", "metadata_info", "instance_info", "class_info", "script_info", "method_body_info" })
		{
			assertTrue(blok, dump.contains("---#--- " + blok + " \n"));
		}
		// The dump shows the tag's name and versions before its blocks.
		assertTrue(dump.contains("name: t\nminor_version: 16\nmajor_version: 46\n"));
		TestSwf.assertLengths(swf);
	}

	@Test
	public void abcIndicesResolveInTheirOwnTables() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		String dump = text(swf, "doabcTextArea");
		// multi-byte u30 and u32 values
		assertEquals(Arrays.asList(0, 300, -1), swf.cpoolInfo.ints);
		// 300 takes two bytes: 300 & 0x7F = 0x2C, which with the continuation bit set is 0xAC, and
		// 300 >>> 7 = 2 ends it.
		assertEquals(Arrays.asList((byte) 0xAC, (byte) 2), swf.cpoolInfo.getUI32(300));
		assertTrue(dump.contains("param_type: [Object, *]\nname: foo\nflags: 0\noption_info: [{1=CONSTANT_Int}]\nparam_info: [x, y]\n"));
		assertTrue(dump.contains("protectedNs: prot\n"));
		assertEquals(Arrays.asList("", "prot"), swf.cpoolInfo.getNsset().get(1));
		assertEquals("y", swf.cpoolInfo.getMultinames().get(5));
		assertEquals("Object.<Test>", swf.cpoolInfo.getMultinames().get(6));
		// The second trait of the first instance carries the override attribute and metadata entry
		// 0.
		HashMap<String, Object> bar = ((ArrayList<HashMap<String, Object>>) swf.instanceInfo.getInstance_info().get(0).get("traits_info")).get(1);
		assertEquals("ATTR_Override", bar.get("attribute"));
		assertEquals(Arrays.asList(0), bar.get("metadata"));
	}

	@Test
	public void decompressTurnsCwsIntoFws() throws Exception
	{
		byte[] fws = TestSwf.swf(true);
		SwfReader swf = TestSwf.open(TestSwf.cws(fws));
		swf.dekompresuj();
		// Only the first limit bytes are compared, the part of the buffer that holds the file.
		assertArrayEquals(fws, Arrays.copyOf(swf.bbuf.array(), swf.bbuf.limit()));
	}

	@Test
	public void saveAsWritesCwsThatOpensAndReadsAgain() throws Exception
	{
		byte[] fws = TestSwf.swf(true);
		SwfReader swf = TestSwf.open(TestSwf.cws(fws));
		File f = File.createTempFile("saved", ".swf");
		f.deleteOnExit();
		// Level 9 is the strongest Deflater level; the header gets CWS, the version byte and the
		// uncompressed length.
		swf.zapiszSWF(f, 9);
		byte[] saved = Files.readAllBytes(f.toPath());
		assertEquals("CWS", new String(saved, 0, 3));
		SwfReader again = TestSwf.open(saved);
		again.dekompresuj();
		// Decompressing the saved file gives back the exact FWS bytes, so the whole array matches.
		assertArrayEquals(fws, again.bbuf.array());
		TestSwf.assertLengths(TestSwf.read(again));
	}

	@Test
	public void consoleShowsWhatTheProgramPrints() throws Exception
	{
		SwfReader swf = TestSwf.open(TestSwf.swf(true));
		// Anything printed to System.out appears in the window's console area.
		System.out.println("komunikat");
		assertTrue(text(swf, "konsolaTextArea").contains("komunikat"));
	}
}
