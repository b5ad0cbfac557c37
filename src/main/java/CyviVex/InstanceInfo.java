/*
 * Parses the instance block of an ActionScript bytecode stream. Starting at a given buffer
 * position, it reads a class count and then, for each class, its name, super name, flags, optional
 * protected namespace, interfaces, constructor method index and traits, storing each class as a
 * keyed map. Names are resolved through the already-parsed constant pool, and traits are handed to
 * the shared TraitInfo, which advances the same buffer. The start and end positions are kept so
 * toString can report the byte range.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class InstanceInfo extends SwfTools {
	private SwfReader swf;
	private CpoolInfo cpool;
	private TraitInfo tinfo;
	private int pocz = 0, kon = 0;
	private ArrayList<HashMap<String, Object>> instance_info;
	private int class_count;

	public int getClass_count() {
		return class_count;
	}

	public InstanceInfo(SwfReader swf, CpoolInfo cpool, TraitInfo tinfo) {
		this.cpool = cpool;
		this.tinfo = tinfo;
		this.swf = swf;
	}

	public ArrayList<HashMap<String, Object>> instance_info(ByteBuffer bbuf,
			int position) {
		bbuf.position(position);
		pocz = bbuf.position();
		// This local count shadows the field, and the field is set from it below so getClass_count
		// reflects the last parse.
		int class_count = unsigned30int(bbuf);
		instance_info = new ArrayList<HashMap<String, Object>>();
		HashMap<Integer, String> flagsKind = new HashMap<Integer, String>();
		flagsKind.put(1, "CONSTANT_ClassSealed");
		flagsKind.put(2, "CONSTANT_ClassFinal");
		flagsKind.put(4, "CONSTANT_ClassInterface");
		flagsKind.put(8, "CONSTANT_ClassProtectedNs");
		this.class_count = class_count;
		for (int i = 0; i < class_count; i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			int name = unsigned30int(bbuf);
			hm.put("name", cpool.getMultinames().get(name));
			int super_name = unsigned30int(bbuf);
			hm.put("super_name", cpool.getMultinames().get(super_name));
			int flags = unsignedByte(bbuf.get());
			// Only the single-bit values 1, 2, 4 and 8 map to a name, so a combined byte such as 3
			// stores null here, while the bit test below still uses the raw value.
			hm.put("flags", flagsKind.get(flags));
			// The protected namespace index is present only when bit 8 is set; reading it in any
			// other case would shift every following field.
			if ((flags & 8) != 0) {
				int protectedNs = unsigned30int(bbuf);
				hm.put("protectedNs", cpool.getNamespaces().get(protectedNs));
			}
			int intrf_count = unsigned30int(bbuf);
			ArrayList<String> al_interface = new ArrayList<String>();
			for (int j = 0; j < intrf_count; j++) {
				int tmp = unsigned30int(bbuf);
				al_interface.add(cpool.getMultinames().get(tmp));
			}
			hm.put("al_interface", al_interface);
			int iinit = unsigned30int(bbuf);
			hm.put("iinit", iinit);
			// Maps the constructor's method index to the class name in the map shared with
			// TraitInfo, so that method can be labelled later; the cast expects the multiname
			// entry to be a String.
			tinfo.getMethodsNames().put(iinit, (String) hm.get("name"));
			int trait_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, Object>> traits_info = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < trait_count; j++) {
				traits_info.add(tinfo.traits_info(bbuf));
			}
			hm.put("traits_info", traits_info);
			instance_info.add(hm);
		}
		// This is the first byte after the block, which is why toString prints kon - 1 as the last
		// byte.
		kon = bbuf.position();
		return instance_info;
	}

	public String toString() {
		String wynik = "";
		wynik += "\n---#--- instance_info \n" + SwfReader.msgs.getString("Position")
				+ ": " + pocz + "\n";
		for (int i = 0; i < instance_info.size(); i++) {
			wynik += ">" + i + "\n";
			wynik += print("name", instance_info.get(i));
			wynik += print("super_name", instance_info.get(i));
			wynik += print("flags", instance_info.get(i));
			wynik += print("protectedNs", instance_info.get(i));
			wynik += print("al_interface", instance_info.get(i));
			wynik += print("iinit", instance_info.get(i));
			wynik += print("traits_info", instance_info.get(i));
		}
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1)
				+ "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";
		return wynik;

	}

	public ArrayList<HashMap<String, Object>> getInstance_info() {
		return instance_info;
	}

}
