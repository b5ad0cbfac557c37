package CyviVex;

import GUI.GUIswfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * Builds the SWF files the tests read: FWS version 9 with a FileAttributes tag (short header), a
 * DoABC tag (long header), ShowFrame and End.
 */
public class TestSwf
{
	/** Code of method 3 (foo): a branch at 3, a lookupswitch at 11, a debug at 22. */
	static final byte[] FOO = bytes(0xD0, 0x30, 0xD1, 0x12, 3, 0, 0, 0x24, 5, 0x48, 0xD2, 0x1B, 0, 0, 0, 1, 0, 0, 0, 0xFD, 0xFF, 0xFF,
			0xEF, 1, 5, 0, 9, 0x2C, 4, 0x48, 0x47);
	static final String[] STRINGS = { "", "Test", "Object", "foo", "x", "y", "bar", "prot" };

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	static byte[] bytes(int... b)
	{
		byte[] w = new byte[b.length];
		for (int i = 0; i < b.length; i++)
		{
			w[i] = (byte) b[i];
		}
		return w;
	}

	private TestSwf b(int... b)
	{
		out.writeBytes(bytes(b));
		return this;
	}

	private TestSwf u(int... values)
	{
		for (int v : values)
		{
			out.writeBytes(bytes(new SwfTools().getUI32(v).stream().mapToInt(x -> x).toArray()));
		}
		return this;
	}

	private TestSwf body(int method, byte[] code)
	{
		u(method, 2, 3, 0, 1, code.length);
		out.writeBytes(code);
		return u(0, 0);
	}

	static byte[] abc()
	{
		TestSwf t = new TestSwf();
		t.u(3, 300, -1, 0, 0, STRINGS.length + 1);
		for (String s : STRINGS)
		{
			t.u(s.length()).out.writeBytes(s.getBytes());
		}
		// namespaces: 1 package "", 2 protected "prot"; one ns set {1, 2}
		t.u(3).b(0x16).u(1).b(0x18).u(8).u(2, 2, 1, 2);
		// multinames: 1 Test, 2 Object, 3 foo, 4 bar, 5 y in the ns set, 6 Object.<Test>
		t.u(7).b(7).u(1, 2).b(7).u(1, 3).b(7).u(1, 4).b(7).u(1, 7).b(9).u(6, 1).b(0x1D).u(2, 1, 1);
		// methods 0 to 2 plain, 3 foo(x, y = 300) with option and param names, 4 bar without body
		t.u(5, 0, 0, 0).b(0).u(0, 0, 0).b(0).u(0, 0, 0).b(0);
		t.u(2, 2, 2, 0, 4).b(0x88).u(1, 1).b(3).u(5, 6);
		t.u(0, 0, 7).b(0);
		// metadata foo, then class Test: sealed with protectedNs 2, iinit 2, traits foo and bar
		// (override, with the metadata)
		t.u(1, 3, 0, 1, 1, 2).b(9).u(2, 0, 2, 2, 3).b(1).u(0, 3, 4).b(0x61).u(0, 4, 1, 0);
		// class cinit 1; script init 0 with the class trait
		t.u(1, 0, 1, 0, 1, 1).b(4).u(1, 0);
		t.u(4).body(3, FOO).body(0, bytes(0xD0, 0x30, 0x47)).body(1, bytes(0x47)).body(2, bytes(0xD0, 0x30, 0xD0, 0x49, 0, 0x47));
		return t.out.toByteArray();
	}

	/** The FWS file, with or without its DoABC tag. */
	static byte[] swf(boolean withAbc)
	{
		TestSwf t = new TestSwf();
		// RECT: Nbits 15, xMin 0, xMax 11000, yMin 0, yMax 8000; frame rate 24, one frame
		t.b('F', 'W', 'S', 9, 0, 0, 0, 0, 0x78, 0x00, 0x05, 0x5F, 0x00, 0x00, 0x0F, 0xA0, 0x00, 0, 24, 1, 0);
		t.b(0x44, 0x11, 8, 0, 0, 0);
		if (withAbc)
		{
			byte[] abc = abc();
			ByteBuffer h = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
			h.putShort((short) (82 << 6 | 0x3F)).putInt(abc.length + 10).putInt(1).put((byte) 't').put((byte) 0).putShort((short) 16).putShort((short) 46);
			t.out.writeBytes(h.array());
			t.out.writeBytes(abc);
		}
		t.b(0x40, 0, 0, 0);
		byte[] w = t.out.toByteArray();
		ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN).putInt(4, w.length);
		return w;
	}

	static byte[] cws(byte[] fws) throws Exception
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { 'C', 'W', 'S' });
		o.write(fws, 3, 5);
		DeflaterOutputStream d = new DeflaterOutputStream(o);
		d.write(fws, 8, fws.length - 8);
		d.finish();
		return o.toByteArray();
	}

	/** Opens the file as main and File > Open do it. */
	static SwfReader open(byte[] file) throws Exception
	{
		File f = File.createTempFile("test", ".swf");
		f.deleteOnExit();
		Files.write(f.toPath(), file);
		SwfReader swf = new SwfReader();
		swf.setGui(new GUIswfReader(swf));
		swf.czytajSwf(f);
		swf.status = SwfReader.Statusy.JEST_PLIK;
		return swf;
	}

	/** Read tags, then Read doABC, as the buttons and the refresh do it, on this thread. */
	static SwfReader read(SwfReader swf)
	{
		swf.gui.clear();
		swf.gui.headersTags();
		swf.gui.doABC();
		return swf;
	}

	/** The DoABC parse ends at the tag's end, ShowFrame follows, the file length is right. */
	static void assertLengths(SwfReader swf)
	{
		int p = swf.gui.getDoAbcPoz();
		int koniec = p + 6 + swf.bbuf.getInt(p + 2);
		assertEquals(koniec, swf.bbuf.position());
		assertEquals(0x40, swf.bbuf.get(koniec));
		assertEquals(swf.bbuf.limit(), swf.bbuf.getInt(4));
	}

	static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
