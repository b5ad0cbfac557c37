/*
 * Parses the class_info records of an ABC block, one per class, in order. Each record holds a
 * static initializer method index and its traits, which are read through the shared TraitInfo.
 * Each method index is then named after the instance at the same index in swf.instanceInfo, so
 * instance info must be parsed before this runs.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassInfo extends SwfTools
{

	private TraitInfo tinfo;
	private ArrayList<HashMap<String, Object>> class_info;
	private SwfReader swf;

	private int pocz = 0;
	private int kon = 0;

	public ClassInfo(SwfReader swf, TraitInfo tinfo)
	{
		this.tinfo = tinfo;
		this.swf = swf;
	}

	/**
	 * Reads class_count records starting at position and leaves bbuf just after the last one. pocz
	 * and kon keep that span for toString.
	 */
	public ArrayList<HashMap<String, Object>> class_info(ByteBuffer bbuf, int position, int class_count)
	{
		bbuf.position(position);
		pocz = bbuf.position();
		class_info = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < class_count; i++)
		{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			int cinit = unsigned30int(bbuf);
			hm.put("cinit", cinit);
			int trait_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, Object>> traits_info = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < trait_count; j++)
			{
				traits_info.add(tinfo.traits_info(bbuf));
			}
			hm.put("traits_info", traits_info);
			class_info.add(hm);
			//nazwa statycznego konstruktora
			tinfo.getMethodsNames().put(cinit, swf.instanceInfo.getInstance_info().get(i).get("name") + "$cinit");
		}
		kon = bbuf.position();
		return class_info;
	}

	@Override
	public String toString()
	{
		String wynik = "";
		wynik += "\n---#--- class_info \nPozycja: " + pocz + "\n";
		for (int i = 0; i < class_info.size(); i++)
		{
			wynik += ">" + i + "\n";
			wynik += print("cinit", class_info.get(i));
			wynik += print("traits_info", class_info.get(i));
		}
		// kon is one past the last byte read, so kon - 1 is the offset of the final byte.
		wynik += "Pozycja:  " + (kon - 1) + "\n---!!--- koniec\n";
		return wynik;
	}
}
