/*
 * Checks constant-pool renaming. The names window lists the strings from index 1, and
 * changeStrings rewrites them in the file, so a fresh read shows the new names in every table
 * built from them, with correct tag and file lengths.
 */
package CyviVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import GUI.GUI_cpool;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;

import javax.swing.JTextArea;

import org.junit.Test;

public class CpoolInfoTest
{
	/**
	 * Joins the text of every text area in the container's component tree, depth first.
	 */
	private static String text(Container c)
	{
		String wynik = "";
		for (Component k : c.getComponents())
		{
			wynik += k instanceof JTextArea ? ((JTextArea) k).getText() : k instanceof Container ? text((Container) k) : "";
		}
		return wynik;
	}

	@Test
	public void namesWindowListsStringsAndRenameChangesEveryNameBuiltOnThem() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		assertTrue(text(new GUI_cpool(swf, swf.gui)).startsWith("1: \n2: Test\n3: Object\n4: foo\n"));
		// When two strings are renamed to one name, the second becomes abc1, so the names stay
		// distinct.
		swf.cpoolInfo.changeStrings(new Integer[] { 2, 4 }, "abc");
		TestSwf.read(swf);
		assertEquals("abc", swf.cpoolInfo.getStrings().get(2));
		assertEquals("abc1", swf.cpoolInfo.getStrings().get(4));
		assertEquals("abc", swf.instanceInfo.getInstance_info().get(0).get("name"));
		assertEquals("abc1", swf.traitInfo.getMethodsNames().get(3));
		// Names built from a string change with it, such as the class initializer name abc$cinit.
		assertEquals("abc$cinit", swf.traitInfo.getMethodsNames().get(1));
		TestSwf.assertLengths(swf);
	}

	@Test
	public void nonAsciiNameIsWrittenAndReadAsUtf8() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		swf.cpoolInfo.changeStrings(new Integer[] { 4 }, "\u017c\u00f3\u0142w");
		TestSwf.read(swf);
		assertEquals("\u017c\u00f3\u0142w", swf.traitInfo.getMethodsNames().get(3));
		TestSwf.assertLengths(swf);
	}

	@Test
	public void emptyNameGivesEachStringItsOwnRandomName() throws Exception
	{
		SwfReader swf = TestSwf.read(TestSwf.open(TestSwf.swf(true)));
		swf.cpoolInfo.changeStrings(new Integer[] { 2, 3, 4 }, null);
		TestSwf.read(swf);
		HashSet<String> nazwy = new HashSet<String>();
		for (int i = 2; i <= 4; i++)
		{
			String s = swf.cpoolInfo.getStrings().get(i);
			// STRINGS[i - 1] is the original string at pool index i.
			assertNotEquals(TestSwf.STRINGS[i - 1], s);
			assertTrue(s, s.matches("[A-Za-y]{3,14}[0-9]?"));
			nazwy.add(s);
		}
		// Three different strings show that each one got its own name.
		assertEquals(3, nazwy.size());
		TestSwf.assertLengths(swf);
	}
}
