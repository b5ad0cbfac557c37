/*
 * Reads the metadata block at a given buffer position. It reads a count, then for each entry a
 * name and a list of key/value pairs, all of them indices into the constant pool's string table.
 * Results are kept as a list of maps, and toString renders them with the end position.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class MetadataInfo extends SwfTools {
	private SwfReader swf;
	private CpoolInfo cpool;
	private int pocz = 0, kon = 0;
	private ArrayList<HashMap<String, Object>> metadata_info;

	public MetadataInfo(SwfReader swf, CpoolInfo cpool) {
		this.cpool = cpool;
		this.swf = swf;
	}

	public ArrayList<HashMap<String, Object>> metadata_info(ByteBuffer bbuf,
			int position) {
		bbuf.position(position);
		pocz = bbuf.position();
		metadata_info = new ArrayList<HashMap<String, Object>>();
		int metadata_count = unsigned30int(bbuf);
		for (int i = 0; i < metadata_count; i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			int name = unsigned30int(bbuf);
			hm.put("name", cpool.getStrings().get(name));
			int item_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < item_count; j++) {
				// Each pair gets its own one-entry map, so keys repeated within an entry are all
				// kept in order instead of overwriting one another.
				HashMap<String, String> tmp = new HashMap<String, String>();
				int key = unsigned30int(bbuf);
				int value = unsigned30int(bbuf);
				tmp.put(cpool.getStrings().get(key), cpool.getStrings()
						.get(value));
				items.add(tmp);
			}
			hm.put("item_info", items);
			metadata_info.add(hm);
		}
		// This is the position after the last item, so toString reports kon - 1 as the block's
		// last byte.
		kon = bbuf.position();
		return metadata_info;
	}

	public String toString() {
		String wynik = "";
		wynik += "\n---#--- metadata_info \n" + SwfReader.msgs.getString("Position")
				+ ": " + "\n";
		for (int i = 0; i < metadata_info.size(); i++) {
			wynik += ">" + i + "\n";
			wynik += print("name", metadata_info.get(i));
			wynik += print("item_info", metadata_info.get(i));
		}
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1)
				+ "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";
		return wynik;
	}

}
