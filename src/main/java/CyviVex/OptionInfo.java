/*
 * Reads the default-value list for a method's optional parameters: a count, then for each entry a
 * value index and a kind byte, with the kind mapped to its constant name.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class OptionInfo extends SwfTools {
	private ArrayList<HashMap<Integer, String>> option_info;

	public ArrayList<HashMap<Integer, String>> option_info(ByteBuffer bbuf,
			int param_count) {
		HashMap<Integer, String> flagsKind = new HashMap<Integer, String>();
		flagsKind.put(0x03, "CONSTANT_Int");
		flagsKind.put(0x04, "CONSTANT_UInt");
		flagsKind.put(0x06, "CONSTANT_Double");
		flagsKind.put(0x01, "CONSTANT_Utf8");
		flagsKind.put(0x0B, "CONSTANT_True");
		flagsKind.put(0x0A, "CONSTANT_False");
		flagsKind.put(0x0C, "CONSTANT_Null");
		flagsKind.put(0x00, "CONSTANT_Undefined");
		flagsKind.put(0x08, "CONSTANT_Namespace");
		flagsKind.put(0x16, "CONSTANT_PackageNamespace");
		flagsKind.put(0x17, "CONSTANT_PackageInternalNs");
		flagsKind.put(0x18, "CONSTANT_ProtectedNamespace");
		flagsKind.put(0x19, "CONSTANT_ExplicitNamespace");
		flagsKind.put(0x1A, "CONSTANT_StaticProtectedNs");
		flagsKind.put(0x05, "CONSTANT_PrivateNs");
		int option_count = unsigned30int(bbuf);
		// A new list is made on each call, so lists returned earlier are left as they were.
		option_info = new ArrayList<HashMap<Integer, String>>();
		for (int i = 0; i < option_count; i++) {
			HashMap<Integer, String> hm = new HashMap<Integer, String>();
			int val = unsigned30int(bbuf);
			int kind = unsignedByte(bbuf.get());
			// Each entry is a one-entry map from the raw value index to the kind name. The value
			// itself is not looked up, and an unknown kind byte stores null.
			hm.put(val, flagsKind.get(kind));
			option_info.add(hm);
		}
		return option_info;
	}
}
