/*
 * Parses the method signature block, resolving indices through the constant pool. For each method
 * it reads parameter and return types, an optional name, a flags byte, default values for optional
 * parameters and optional parameter names. Default values are read by the OptionInfo passed in,
 * which advances the same buffer. The flags byte decides which trailing sections exist, so each
 * one must be consumed in order for the next method to start at the right byte.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class MethodInfo extends SwfTools {
	private SwfReader swf;
	private CpoolInfo cpool;
	private OptionInfo oinfo;
	private int pocz = 0, kon = 0;
	private ArrayList<HashMap<String, Object>> method_info;

	public MethodInfo(SwfReader swf, CpoolInfo cpool, OptionInfo oinfo) {
		this.cpool = cpool;
		this.oinfo = oinfo;
		this.swf = swf;
	}

	public ArrayList<HashMap<String, Object>> method_info(ByteBuffer bbuf,
			int position) {
		// Any exception is passed on, so the blocks after this one are not parsed from a wrong
		// position.
		try {
			bbuf.position(position);
			pocz = bbuf.position();
			method_info = new ArrayList<HashMap<String, Object>>();
			HashMap<Integer, String> flagsKind = new HashMap<Integer, String>();
			flagsKind.put(1, "NEED_ARGUMENTS");
			flagsKind.put(2, "NEED_ACTIVATION");
			flagsKind.put(4, "NEED_REST");
			flagsKind.put(8, "HAS_OPTIONAL");
			flagsKind.put(64, "SET_DXNS");
			flagsKind.put(128, "HAS_PARAM_NAMES");
			int method_count = unsigned30int(bbuf);
			// Makes multiname index 0 print as "*", the any type, so a return or parameter type of
			// 0 resolves to a readable name; this edits the list shared through the constant pool.
			cpool.getMultinames().set(0, "*");
			if (method_count > 0) {
				for (int i = 0; i < method_count; i++) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					int param_count = unsigned30int(bbuf);
					int return_type = unsigned30int(bbuf);
					hm.put("return_type", cpool.getMultinames().get(return_type));
					ArrayList<String> al = new ArrayList<String>();
					for (int j = 0; j < param_count; j++) {
						int tmp = unsigned30int(bbuf);
						al.add(cpool.getMultinames().get(tmp));
					}
					hm.put("param_type", al);
					int name = unsigned30int(bbuf);
					// Index 0 means the method has no name, so the key is left out.
					if(name!=0)
					hm.put("name", cpool.getStrings().get(name));
					int flagsByte = unsignedByte(bbuf.get());
					// Only exact single-flag values get a name, so 0 or a mix such as 9
					// (NEED_ARGUMENTS plus HAS_OPTIONAL) is stored as "0". The bit tests below
					// still see bit 8 and read the options.
					String flags = flagsKind.get(flagsByte);
					if (flags == null)
						flags = "0";
					hm.put("flags", flags);

					if ((flagsByte & 8) != 0) {
						ArrayList<HashMap<Integer, String>> option_info = oinfo
								.option_info(bbuf, param_count);
						hm.put("option_info", option_info);

					}
					// Parameter names come last, as one string index per declared parameter.
					if ((flagsByte & 128) != 0) {
						ArrayList<String> param_info = new ArrayList<String>();
						for (int j = 0; j < param_count; j++) {
							int zm = unsigned30int(bbuf);
							param_info.add(cpool.getStrings().get(zm));
						}
						hm.put("param_info", param_info);
					}
					method_info.add(hm);
				}
			}
			kon = bbuf.position();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return method_info;
	}

	public String toString() {
		String wynik = "";
		wynik += "\n---#--- method_info \n" + SwfReader.msgs.getString("Position")
				+ ": " + "\n";
		for (int i = 0; i < method_info.size(); i++) {
			wynik += ">" + i + "\n";
			wynik += print("return_type", method_info.get(i));
			wynik += print("param_type", method_info.get(i));
			wynik += print("name", method_info.get(i));
			wynik += print("flags", method_info.get(i));
			wynik += print("option_info", method_info.get(i));
			wynik += print("param_info", method_info.get(i));
		}
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1)
				+ "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";
		return wynik;

	}

}
