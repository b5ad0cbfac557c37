/*
 * Parses the script block at a given position. For each script it reads the initializer method
 * index and its traits; the traits are parsed by the shared TraitInfo, which advances the same
 * buffer. Each initializer index is then named in TraitInfo's method-name map.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class ScriptInfo extends SwfTools {
	private SwfReader swf;
	private TraitInfo tinfo;
	private int pocz = 0, kon = 0;
	private ArrayList<HashMap<String, Object>> script_info;

	public ScriptInfo(SwfReader swf, TraitInfo tinfo) {
		this.tinfo = tinfo;
		this.swf = swf;
	}

	public ArrayList<HashMap<String, Object>> script_info(ByteBuffer bbuf,
			int position) {
		bbuf.position(position);

		pocz = bbuf.position();
		script_info = new ArrayList<HashMap<String, Object>>();
		int script_count = unsigned30int(bbuf);

		for (int i = 0; i < script_count; i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			int init = unsigned30int(bbuf);
			hm.put("init", init);
			int trait_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, Object>> traits_info = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < trait_count; j++) {
				traits_info.add(tinfo.traits_info(bbuf));
			}
			hm.put("traits_info", traits_info);
			script_info.add(hm);

			// This runs after the traits loop, so it replaces any trait name given to the same
			// method index; for example, the second script with init 7 maps 7 to "script1$init".
			tinfo.getMethodsNames().put(init, "script" + (i) + "$init");
		}
		kon = bbuf.position();
		return script_info;
	}

	public String toString() {
		String wynik = "";
		wynik += "\n---#--- script_info \n" + SwfReader.msgs.getString("Position") + ": "
				+ pocz + "\n";
		for (int i = 0; i < script_info.size(); i++) {
			wynik += ">" + i + "\n";
			wynik += print("init", script_info.get(i));
			wynik += print("traits_info", script_info.get(i));
		}
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1)
				+ "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";
		return wynik;
	}

}
