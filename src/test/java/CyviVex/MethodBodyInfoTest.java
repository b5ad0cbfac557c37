/*
 * Checks method bodies in the test file: the methods window's list and code view, the instruction
 * listing with its positions, the keying by method number, removing bodies, and overwriting code
 * bytes with nop. After each edit a test reads the file again, so the maps describe the new
 * buffer.
 */
package CyviVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GUI.GUI_methods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class MethodBodyInfoTest
{
	private static String code(SwfReader swf, int method)
	{
		return (String) swf.methodBodyInfo.getMethod_body_info().get(method).get("code");
	}

	/** Position of the code of method 3 (foo): its body entry, then six one-byte u30 fields. */
	private static int fooCode(SwfReader swf)
	{
		return swf.methodBodyInfo.getMethods().get(3).get(0) + 6;
	}

	@Test
	public void methodsWindowListsBodiesAndShowsOpcodes() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		GUI_methods gm = new GUI_methods(swf, swf.gui);
		JComboBox box = (JComboBox) TestSwf.field(gm, "metodyComboBox");
		ArrayList<Integer> foo = swf.methodBodyInfo.getMethods().get(3);
		assertEquals(4, box.getItemCount());
		// The list starts with method 3, the first body in the file, and shows its [start, length]
		// range.
		assertEquals("id. 0 foo " + foo + " 3", box.getItemAt(0));
		assertEquals("id. 3 Test " + swf.methodBodyInfo.getMethods().get(2) + " 2", box.getItemAt(3));
		// Selecting another entry and then the first one again makes the window show that body's
		// code.
		box.setSelectedIndex(1);
		box.setSelectedIndex(0);
		assertEquals(code(swf, 3), ((JTextArea) TestSwf.field(gm, "opcodesTextArea")).getText());
		assertArrayEquals(TestSwf.FOO, swf.methodBodyInfo.getCodes().get(3));
	}

	@Test
	public void branchLookupswitchAndDebugDecodeToTheirLengths() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		int p = fooCode(swf);
		String[] lines = code(swf, 3).split("\n");
		// The positions follow from the sizes: iffalse at p + 3 is an opcode plus an s24, so the
		// next line starts at p + 7.
		assertEquals(12, lines.length);
		assertEquals((p + 3) + " iffalse 3", lines[3]);
		assertEquals((p + 7) + " pushbyte 5", lines[4]);
		assertEquals((p + 11) + " lookupswitch 0 1 0 -3", lines[7]);
		assertEquals((p + 22) + " debug 1 5 0 9", lines[8]);
		assertEquals((p + 30) + " returnvoid", lines[11]);
	}

	@Test
	public void bodiesAreKeyedByMethodNumberNotListPlace() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		// Bodies come in file order with method 3 first; no body names method 4, so it has no
		// entry.
		assertEquals(Arrays.asList(3, 0, 1, 2), new ArrayList<Integer>(swf.methodBodyInfo.getMethods().keySet()));
		assertNull(swf.methodBodyInfo.getMethod_body_info().get(4));
		int p = swf.methodBodyInfo.getMethods().get(1).get(0) + 6;
		assertEquals(p + " returnvoid\n", code(swf, 1));
	}

	@Test
	public void removeTakesBodiesOutInAnyOrderAndFixesLengths() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		int przed = swf.bbuf.limit();
		GUI_methods gm = new GUI_methods(swf, swf.gui);
		((JTextField) TestSwf.field(gm, "dousunieciaTextField")).setText("2, 0-1");
		swf.methodBodyInfo.removeMethods(gm.getToRemove());
		TestSwf.read(swf);
		assertEquals(Arrays.asList(2), new ArrayList<Integer>(swf.methodBodyInfo.getMethods().keySet()));
		// The count falls from 4 to 1 and still takes one byte, so the file shrinks only by the
		// sizes of the three removed bodies.
		assertEquals(przed - 31 - 8 - 3 - 8 - 1 - 8, swf.bbuf.limit());
		TestSwf.assertLengths(swf);
	}

	@Test
	public void nopOverwritesBytesThatThenReadAsNop() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		// p + 7 is the pushbyte 5 instruction; its opcode and operand bytes become two nops, and
		// the returnvalue after them stays as it was.
		int p = fooCode(swf) + 7;
		GUI_methods gm = new GUI_methods(swf, swf.gui);
		((JTextField) TestSwf.field(gm, "dousunieciaTextField")).setText(p + "-" + (p + 1));
		// nopuj is private, so the test calls it through reflection.
		Method nopuj = GUI_methods.class.getDeclaredMethod("nopuj");
		nopuj.setAccessible(true);
		nopuj.invoke(gm);
		TestSwf.read(swf);
		assertTrue(code(swf, 3).contains(p + " nop\n" + (p + 1) + " nop\n" + (p + 2) + " returnvalue\n"));
	}
}
