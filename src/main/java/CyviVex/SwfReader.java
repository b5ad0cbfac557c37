package CyviVex;

import GUI.GUIswfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds the loaded SWF file in bbuf, reads its header, tags and DoABC blocks, and writes the
 * edits made by the windows back into the file.
 */
public class SwfReader extends SwfTools
{

	public static ResourceBundle msgs = ResourceBundle.getBundle("messages");

	public enum Statusy
	{
		NIE_MA_PLIKU, JEST_PLIK, JEST_PLIK_I_DANE
	}

	public Statusy status = Statusy.NIE_MA_PLIKU;
	public ByteBuffer bbuf;
	public GUIswfReader gui;
	public Headers headers;
	/** One map per DoABC tag: its start position, then its length, in that iteration order. */
	public ArrayList<HashMap<String, Integer>> doABC = new ArrayList<HashMap<String, Integer>>();
	public CpoolInfo cpoolInfo;
	public TraitInfo traitInfo;
	public InstanceInfo instanceInfo;
	public MethodBodyInfo methodBodyInfo;

	/** The edited file, built by removeAndAddToByteBuffer until kopiujBufor takes it over. */
	private ByteBuffer nowyBufor;

	public static void main(String[] args)
	{
		SwfReader swf = new SwfReader();
		GUIswfReader gui = new GUIswfReader(swf);
		swf.setGui(gui);
		gui.frame.setVisible(true);
	}

	public void setGui(GUIswfReader gui)
	{
		this.gui = gui;
	}

	public Statusy getStatus()
	{
		return status;
	}

	public void czytajSwf(File file)
	{
		try
		{
			bbuf = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Headers headers()
	{
		headers = new Headers(this);
		headers.getSwfHeader(bbuf);
		return headers;
	}

	/**
	 * Turns a CWS file into the FWS file: the body after byte 8 is inflated, the version and the
	 * length field stay.
	 */
	public void dekompresuj()
	{
		if (bbuf.get(0) != 'C')
		{
			return;
		}
		try
		{
			byte[] dane = bbuf.array();
			byte[] cialo = new InflaterInputStream(new ByteArrayInputStream(dane, 8, bbuf.limit() - 8)).readAllBytes();
			ByteBuffer nowy = ByteBuffer.allocate(8 + cialo.length).order(ByteOrder.LITTLE_ENDIAN);
			nowy.put((byte) 'F').put(dane, 1, 7).put(cialo);
			nowy.rewind();
			bbuf = nowy;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lists the tags from the end of the header up to End and collects the DoABC tags (code 82)
	 * for the combo box of the main window.
	 */
	public String getPozostaleTagi()
	{
		String wynik = "";
		doABC = new ArrayList<HashMap<String, Integer>>();
		bbuf.position(headers.getHeaders().get("FrameCount").get(0) + 2);
		int kod = -1;
		while (kod != 0 && bbuf.hasRemaining())
		{
			int poz = bbuf.position();
			int naglowek = unsignedShort(bbuf.getShort());
			kod = naglowek >> 6;
			int dlugosc = naglowek & 0x3F;
			if (dlugosc == 0x3F)
			{
				dlugosc = bbuf.getInt();
			}
			wynik += "Tag: " + kod + ", " + msgs.getString("Position") + ": " + poz + ", " + msgs.getString("size") + " " + dlugosc + "\n";
			if (kod == 82)
			{
				HashMap<String, Integer> hm = new LinkedHashMap<String, Integer>();
				hm.put("pozycja", poz);
				hm.put("rozmiar", dlugosc);
				doABC.add(hm);
			}
			bbuf.position(bbuf.position() + dlugosc);
		}
		gui.setComboBox(doABC);
		return wynik;
	}

	/**
	 * Parses the DoABC tag that starts at poz (long tag header) and returns the dumps of its
	 * blocks.
	 */
	public String getDoABC(int poz)
	{
		bbuf.position(poz + 6);
		String wynik = "\n---#--- doABC \n" + msgs.getString("Position") + ": " + poz + "\n";
		wynik += "flags: " + bbuf.getInt() + "\n";
		String name = "";
		for (byte b = bbuf.get(); b != 0; b = bbuf.get())
		{
			name += (char) b;
		}
		wynik += "name: " + name + "\n";
		wynik += "minor_version: " + unsignedShort(bbuf.getShort()) + "\n";
		wynik += "major_version: " + unsignedShort(bbuf.getShort()) + "\n";
		cpoolInfo = new CpoolInfo(this);
		cpoolInfo.cpool_info(bbuf, bbuf.position());
		traitInfo = new TraitInfo(cpoolInfo, this);
		MethodInfo methodInfo = new MethodInfo(this, cpoolInfo, new OptionInfo());
		methodInfo.method_info(bbuf, bbuf.position());
		MetadataInfo metadataInfo = new MetadataInfo(this, cpoolInfo);
		metadataInfo.metadata_info(bbuf, bbuf.position());
		instanceInfo = new InstanceInfo(this, cpoolInfo, traitInfo);
		instanceInfo.instance_info(bbuf, bbuf.position());
		ClassInfo classInfo = new ClassInfo(this, traitInfo);
		classInfo.class_info(bbuf, bbuf.position(), instanceInfo.getClass_count());
		ScriptInfo scriptInfo = new ScriptInfo(this, traitInfo);
		scriptInfo.script_info(bbuf, bbuf.position());
		methodBodyInfo = new MethodBodyInfo(this, traitInfo, new ExceptionInfo(this));
		methodBodyInfo.method_body_info(bbuf, bbuf.position());
		return wynik + cpoolInfo + methodInfo + metadataInfo + instanceInfo + classInfo + scriptInfo + methodBodyInfo;
	}

	/**
	 * Writes the file as CWS, compressed at the given level (0 to 9).
	 */
	public void zapiszSWF(File file, int level)
	{
		dekompresuj();
		ByteBuffer naglowek = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		naglowek.put("CWS".getBytes()).put(bbuf.get(3)).putInt(bbuf.limit());
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(naglowek.array());
			DeflaterOutputStream dout = new DeflaterOutputStream(out, new Deflater(level));
			dout.write(bbuf.array(), 8, bbuf.limit() - 8);
			dout.finish();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For each i, the len[i] bytes at poz[i] are replaced by dane.get(i), in a copy of the file
	 * that kopiujBufor makes current. Returns the bytes removed less the bytes added.
	 */
	public int removeAndAddToByteBuffer(Integer[] poz, Integer[] len, ArrayList<ArrayList<Byte>> dane)
	{
		Integer[] kolejnosc = new Integer[poz.length];
		for (int i = 0; i < poz.length; i++)
		{
			kolejnosc[i] = i;
		}
		Arrays.sort(kolejnosc, Comparator.comparing(i -> poz[i]));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] stary = bbuf.array();
		int od = 0;
		int usuniete = 0;
		for (int i : kolejnosc)
		{
			out.write(stary, od, poz[i] - od);
			for (Byte b : dane.get(i))
			{
				out.write(b);
			}
			od = poz[i] + len[i];
			usuniete += len[i] - dane.get(i).size();
		}
		out.write(stary, od, bbuf.limit() - od);
		nowyBufor = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		return usuniete;
	}

	public void changeDoABCsize(int poz, int size)
	{
		nowyBufor.putInt(poz + 2, size);
	}

	public void changeSWFsize(int size)
	{
		nowyBufor.putInt(4, size);
	}

	/**
	 * Subtracts the count that removeAndAddToByteBuffer returned from both the selected DoABC
	 * tag's length and the SWF file's length, then makes the edited copy current.
	 */
	public void poprawRozmiary(int usuniete)
	{
		int p = gui.getDoAbcPoz();
		// The 4-byte tag length is read 2 bytes after the DoABC tag start, in the buffer's current
		// byte order.
		bbuf.position(p + 2);
		int roz = bbuf.getInt();
		changeDoABCsize(p, roz - usuniete);
		int rozmiar = headers.getHeaders().get("Rozmiar").get(1);
		changeSWFsize(rozmiar - usuniete);
		kopiujBufor();
	}

	public void kopiujBufor()
	{
		bbuf = nowyBufor;
		bbuf.rewind();
	}
}
