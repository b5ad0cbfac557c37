/*
 * Parses single trait entries from the shared buffer for the instance and script blocks. It splits
 * the kind byte into a trait kind and attribute flags, then reads the body that kind requires. As
 * a side effect it builds three shared lookups: method index to trait name, the names of slot and
 * const traits, and class index to class name. Other parsers also fill and read these through the
 * getters.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class TraitInfo extends SwfTools {
	private CpoolInfo cpool;
	/**
	 * Keeps insertion order; a later put for an existing index replaces the name but keeps the
	 * entry's first position.
	 */
	private LinkedHashMap<Integer, String> methodsNames;
	private Vector<String> constNames;
	/**
	 * Indexed by class number and grown on demand, so slots that are never set hold null.
	 */
	private Vector<String> ClassNames;

	public TraitInfo(CpoolInfo cpool, SwfReader swf) {

		this.cpool = cpool;
		methodsNames = new LinkedHashMap<Integer, String>();
		constNames = new Vector<String>();
		ClassNames = new Vector<String>();
	}

	public HashMap<String, Integer> trait_method_getter_setter(ByteBuffer bbuf) {
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		int disp_id = unsigned30int(bbuf);
		hm.put("disp_id", disp_id);
		int method = unsigned30int(bbuf);
		hm.put("method", method);
		return hm;
	}

	public HashMap<String, Integer> trait_function(ByteBuffer bbuf) {
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		int slot_id = unsigned30int(bbuf);
		hm.put("slot_id", slot_id);
		int function = unsigned30int(bbuf);
		hm.put("function", function);
		return hm;
	}

	public HashMap<String, Integer> trait_class(ByteBuffer bbuf) {
		HashMap<String, Integer> hm = new HashMap<String, Integer>();
		int slot_id = unsigned30int(bbuf);
		hm.put("slot_id", slot_id);
		int classi = unsigned30int(bbuf);
		hm.put("classi", classi);
		return hm;
	}

	public HashMap<String, Object> trait_slot_const(ByteBuffer bbuf) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		int slot_id = unsigned30int(bbuf);
		hm.put("slot_id", slot_id);
		// Index 0 is shown as "*", the any type, so untyped slots get a readable type name.
		cpool.getMultinames().set(0, "*");
		int type_name = unsigned30int(bbuf);
		hm.put("type_name", cpool.getMultinames().get(type_name));
		int vindex = unsigned30int(bbuf);
		hm.put("vindex", vindex);
		// The kind field follows only when a value index is present; with vindex 0 nothing more is
		// read.
		if (vindex > 0) {
			int vkind = unsigned30int(bbuf);
			hm.put("vkind", vkind);
		}
		return hm;
	}

	public HashMap<String, Object> traits_info(ByteBuffer bbuf) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		int name = unsigned30int(bbuf);
		hm.put("name", cpool.getMultinames().get(name));

		int kind = unsignedByte(bbuf.get());

		// Pads the byte to eight binary digits and keeps the last four, the low nibble; for
		// example 0x41 gives "01000001", which is low 1 (method) and high 4 (metadata).
		String low_kind = Integer.toBinaryString(kind);
		int s_lk = 8 - low_kind.length();
		String padding = "";
		for (int i = 0; i < s_lk; i++) {
			padding += "0";

		}
		low_kind = padding + low_kind;
		s_lk = low_kind.length();
		low_kind = low_kind.substring(s_lk - 4);

		int low_kind_i = Integer.parseInt(low_kind, 2);

		padding = "";
		String high_kind = Integer.toBinaryString(kind);
		int highPad = 8 - high_kind.length();

		for (int i = 0; i < highPad; i++) {
			padding += "0";
		}

		high_kind = padding + high_kind;

		int high_kind_i = Integer.parseInt(high_kind.substring(0, 4), 2);

		// Low kinds 0 and 6 share the slot/const body, 1 to 3 share the method body, 4 reads the
		// class body and 5 the function body; any other value reads no body.
		if (low_kind_i == 0 || low_kind_i == 6) {

			hm.put("trait_slot_const", trait_slot_const(bbuf));
			constNames.add((String) hm.get("name"));

		} else if (low_kind_i == 1 || low_kind_i == 2 || low_kind_i == 3) {
			HashMap<String, Integer> trait_method_getter_setter = trait_method_getter_setter(bbuf);
			hm.put("trait_method_getter_setter", trait_method_getter_setter);

			int methodId = trait_method_getter_setter.get("method");
			String traitName = (String) hm.get("name");
			methodsNames.put(methodId, traitName);

		} else if (low_kind_i == 4) {
			HashMap<String, Integer> trait_class = trait_class(bbuf);
			hm.put("trait_class", trait_class);

			String traitName = (String) hm.get("name");
			int idClass = trait_class.get("classi");
			// Only indices below the buffer limit are stored, and the vector is grown first so
			// setElementAt stays in range.
			if (idClass >= 0 && idClass < bbuf.limit()) {
				if (ClassNames.size() < idClass + 1)
					ClassNames.setSize(idClass + 1);

				ClassNames.setElementAt(traitName, idClass);
			}
		} else if (low_kind_i == 5) {
			hm.put("trait_function", trait_function(bbuf));

		}

		// Final and Override are recorded only for method kinds. The high nibble holds the flags
		// 1, 2 and 4 as bits, so Metadata may come together with Final or Override.
		if ((high_kind_i & 1) != 0
				&& (low_kind_i == 1 || low_kind_i == 2 || low_kind_i == 3)) {
			hm.put("attribute", "ATTR_Final");
		} else if ((high_kind_i & 2) != 0
				&& (low_kind_i == 1 || low_kind_i == 2 || low_kind_i == 3)) {
			hm.put("attribute", "ATTR_Override");
		}
		// The metadata list follows the body and holds raw metadata indices, not resolved names.
		if ((high_kind_i & 4) != 0) {
			hm.putIfAbsent("attribute", "ATTR_Metadata");
			int metadata_count = unsigned30int(bbuf);
			ArrayList<Integer> metadata = new ArrayList<Integer>();
			for (int i = 0; i < metadata_count; i++) {
				metadata.add(unsigned30int(bbuf));
			}
			hm.put("metadata", metadata);
		}

		return hm;
	}

	/**
	 * Returns the live map, not a copy; InstanceInfo and ScriptInfo add entries through it.
	 */
	public LinkedHashMap<Integer, String> getMethodsNames() {
		return methodsNames;
	}

	public Vector<String> getConstNames() {
		return constNames;
	}

	public Vector<String> getClassNames() {
		return ClassNames;
	}

	public void setClassNames(Vector<String> classNames) {
		ClassNames = classNames;
	}

}
