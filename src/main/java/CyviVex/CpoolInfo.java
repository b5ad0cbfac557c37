/*
 * Parses the ABC constant pool into lookup tables: ints, uints, doubles, strings, namespaces,
 * namespace sets and multinames. It can also overwrite chosen strings in the SWF bytes. cpool_info
 * reads the tables in file order, and later tables resolve indices into earlier ones, so each
 * table ends up holding readable values rather than indices. string_info records the byte span of
 * every string, and changeStrings uses those spans to splice in new bytes through swf, so
 * cpool_info must run first. A table with count 0 is not read, and its field and map key stay
 * unset.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CpoolInfo extends SwfTools
{

	/**
	 * For each string index this holds [offset of its length prefix, offset just after its bytes].
	 * Index 0 is null because it has no bytes in the file.
	 */
	private ArrayList<ArrayList<Integer>> stringsPoz;

	public ArrayList<Integer> ints;
	public ArrayList<Integer> uints;

	public ArrayList<Double> doubles;
	public ArrayList<String> strings;
	public ArrayList<String> namespaces;
	public ArrayList<String> multinames;

	private ArrayList<ArrayList<String>> nsset;
	private HashMap<String, Object> cpool_info;
	private SwfReader swf;

	private int pocz = 0;
	private int kon = 0;

	public CpoolInfo(SwfReader swf)
	{
		this.swf = swf;
	}

	public HashMap<String, Object> cpool_info(ByteBuffer bbuf, int position)
	{
		bbuf.position(position);
		pocz = bbuf.position();
		cpool_info = new HashMap<String, Object>();
		int int_count = unsigned30int(bbuf);
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Each count includes an implicit entry 0 that is not in the file. For example, int_count
		// 3 reads two values and gives [0, a, b], so the list indices match the indices used
		// elsewhere in the ABC.
		if (int_count > 0)
		{
			list.add(0);
			int_count--;
			for (int i = 0; i < int_count; i++)
			{
				list.add(unsigned32int(bbuf));
			}
			cpool_info.put("int_count", list);
			ints = list;
		}
		int uint_count = unsigned30int(bbuf);
		list = new ArrayList<Integer>();
		if (uint_count > 0)
		{
			list.add(0);
			uint_count--;
			for (int i = 0; i < uint_count; i++)
			{
				list.add(unsigned32int(bbuf));
			}
			cpool_info.put("uint_count", list);
			uints = list;
		}
		int double_count = unsigned30int(bbuf);
		ArrayList<Double> doubleList = new ArrayList<Double>();
		if (double_count > 0)
		{
			doubleList.add(0.0);
			double_count--;
			for (int i = 0; i < double_count; i++)
			{
				// Doubles are read in the buffer's current byte order, which must be little-endian
				// for ABC doubles.
				doubleList.add(bbuf.getDouble());
			}
			cpool_info.put("double_count", doubleList);
			doubles = doubleList;
		}

		int string_count = unsigned30int(bbuf);
		if (string_count > 0)
		{
			string_count--;
			strings = string_info(bbuf, string_count);
			cpool_info.put("string_info", strings);
		}

		// The order is fixed by the file layout and by lookups. Namespaces index strings, ns sets
		// index namespaces, and multinames index all three earlier tables.
		int namespace_count = unsigned30int(bbuf);
		if (namespace_count > 0)
		{
			namespace_count--;
			namespaces = namespace_info(bbuf, namespace_count, strings);
			cpool_info.put("namespace_info", namespaces);
		}

		int ns_set_count = unsigned30int(bbuf);
		if (ns_set_count > 0)
		{
			ns_set_count--;
			nsset = ns_set_info(bbuf, ns_set_count, namespaces);
			cpool_info.put("ns_set_info", nsset);
		}

		int multiname_count = unsigned30int(bbuf);
		if (multiname_count > 0)
		{
			multiname_count--;
			multinames = multiname_info(bbuf, multiname_count, namespaces, strings, nsset);
			cpool_info.put("multiname_info", multinames);
		}
		kon = bbuf.position();
		return cpool_info;
	}

	/**
	 * Index 0 is "*". Each entry is a u30 byte length followed by that many bytes. A string with a
	 * one-byte prefix at offset 100 and length 5 is recorded as [100, 106].
	 */
	private ArrayList<String> string_info(ByteBuffer bbuf, int string_count)
	{
		ArrayList<String> al = new ArrayList<String>();
		al.add("*");
		stringsPoz = new ArrayList<ArrayList<Integer>>();
		stringsPoz.add(null);
		for (int i = 0; i < string_count; i++)
		{
			ArrayList<Integer> tmp = new ArrayList<Integer>();
			tmp.add(bbuf.position());
			int len = unsigned30int(bbuf);
			// The len bytes are UTF-8 text.
			byte bytes[] = new byte[len];
			bbuf.get(bytes);
			String text = new String(bytes, StandardCharsets.UTF_8);
			al.add(text);
			tmp.add(bbuf.position());
			stringsPoz.add(tmp);
		}
		return al;
	}

	/**
	 * Turns each multiname into a display string, with "null" at index 0. Kinds 0x11/0x12 add the
	 * string "null", while 0x1B/0x1C add a Java null. A name index of 0 becomes "*".
	 */
	private ArrayList<String> multiname_info(ByteBuffer bbuf, int multiname_count, ArrayList<String> namespaces, ArrayList<String> strings, ArrayList<ArrayList<String>> nsets)
	{
		ArrayList<String> multiname_info = new ArrayList<String>();
		multiname_info.add("null");
		HashMap<Integer, String> multinameKind = new HashMap<Integer, String>();
		multinameKind.put(0x07, "CONSTANT_QName");
		multinameKind.put(0x0D, "CONSTANT_QNameA");
		multinameKind.put(0x0F, "CONSTANT_RTQName");
		multinameKind.put(0x10, "CONSTANT_RTQNameA");
		multinameKind.put(0x11, "CONSTANT_RTQNameL");
		multinameKind.put(0x12, "CONSTANT_RTQNameLA");
		multinameKind.put(0x09, "CONSTANT_Multiname");
		multinameKind.put(0x0E, "CONSTANT_MultinameA");
		multinameKind.put(0x1B, "CONSTANT_MultinameL");
		multinameKind.put(0x1C, "CONSTANT_MultinameLA");
		multinameKind.put(0x1D, "CONSTANT_TypeName");
		for (int i = 0; i < multiname_count; i++)
		{
			int typ = unsignedByte(bbuf.get());
			// For QName, namespace 2 = "flash.display" and name 5 = "Sprite" give
			// "flash.display::Sprite". A package namespace whose name is "" gives just "Sprite".
			if (typ == 0x07 || typ == 0x0D)
			{
				int ns = unsigned30int(bbuf);
				int name = unsigned30int(bbuf);
				String nsS = "";
				String nameS = "";
				// Index 0 in either part becomes "*". ns = 0 with a name gives "*::name", and a
				// namespace with name 0 gives "ns::*". An empty namespace name drops the "::" prefix.
				if (ns != 0 && name != 0)
				{
					nsS = namespaces.get(ns);
					nameS = strings.get(name);
				} else
				{
					if (ns == 0)
					{
						nsS = "*";
					} else
					{
						nsS = namespaces.get(ns);
					}
					if (name == 0)
					{
						nameS = "*";
					} else
					{
						nameS = strings.get(name);
					}
				}
				if (!nsS.equals(""))
				{
					multiname_info.add(nsS + "::" + nameS);
				} else
				{
					multiname_info.add(nameS);
				}
			} else if (typ == 0x0F || typ == 0x10)
			{
				int name = unsigned30int(bbuf);
				String nameS = "";
				if (name == 0)
				{
					nameS = "*";
				} else
				{
					nameS = strings.get(name);
				}
				multiname_info.add(nameS);
			} else if (typ == 0x11 || typ == 0x12)
			{
				// RTQNameL has no operands in the file, so nothing is read and the position is
				// unchanged.
				multiname_info.add("null");
			} else if (typ == 0x09 || typ == 0x0E)
			{
				// Multiname stores the name index first, then the namespace set index.
				int name = unsigned30int(bbuf);
				int ns_set = unsigned30int(bbuf);
				ArrayList<String> ns_setS;
				String nameS = "";
				if (name == 0)
				{
					nameS = "*";
					// The ns set is looked up, but only the name is kept.
					ns_setS = nsets.get(ns_set);
				} else
				{
					ns_setS = nsets.get(ns_set);
					nameS = strings.get(name);
				}
				multiname_info.add(nameS);
			} else if (typ == 0x1B || typ == 0x1C)
			{
				// The set index must still be read so that the next multiname starts at the right
				// byte.
				int ns_set = unsigned30int(bbuf);
				ArrayList<String> ns_setS = nsets.get(ns_set);
				multiname_info.add(null);
			} else if (typ == 0x1D)
			{
				// A generic type name, for example Vector.<int>: the base multiname, then its
				// parameters, all indices of earlier multinames.
				String nameS = multiname_info.get(unsigned30int(bbuf)) + ".<";
				int param_count = unsigned30int(bbuf);
				for (int j = 0; j < param_count; j++)
				{
					// Parameters are joined with ", ". Base "Vector" with one parameter "int"
					// gives "Vector.<int>".
					nameS += (j > 0 ? ", " : "") + multiname_info.get(unsigned30int(bbuf));
				}
				multiname_info.add(nameS + ">");
			}
		}
		return multiname_info;
	}

	/**
	 * Index 0 is "". Each entry is a kind byte followed by a u30 string index.
	 */
	private ArrayList<String> namespace_info(ByteBuffer bbuf, int namespace_count, ArrayList<String> strings)
	{
		ArrayList<String> al = new ArrayList<String>();
		al.add("");
		HashMap<Integer, String> namespaceKind = new HashMap<Integer, String>();
		namespaceKind.put(0x08, "CONSTANT_Namespace");
		namespaceKind.put(0x16, "CONSTANT_PackageNamespace");
		namespaceKind.put(0x17, "CONSTANT_PackageInternalNs");
		namespaceKind.put(0x18, "CONSTANT_ProtectedNamespace");
		namespaceKind.put(0x19, "CONSTANT_ExplicitNamespace");
		namespaceKind.put(0x1A, "CONSTANT_StaticProtectedNs");
		namespaceKind.put(0x05, "CONSTANT_PrivateNs");
		for (int i = 0; i < namespace_count; i++)
		{
			int kind = unsignedByte(bbuf.get());
			int nameIndex = unsigned30int(bbuf);
			// A private namespace is stored as "private". Its name index has already been read,
			// which keeps the buffer position correct.
			if (kind == 0x05)
			{
				al.add("private");
			} else
			{
				String name = strings.get(nameIndex);
				al.add(name);
			}
		}
		return al;
	}

	/**
	 * Each set is a list of entries looked up in the namespaces table, with null at index 0.
	 */
	private ArrayList<ArrayList<String>> ns_set_info(ByteBuffer bbuf, int ns_set_count, ArrayList<String> namespaces)
	{
		ArrayList<ArrayList<String>> al = new ArrayList<ArrayList<String>>();
		al.add(null);
		for (int i = 0; i < ns_set_count; i++)
		{
			// Each set is a u30 count followed by that many u30 namespace indices.
			int count = unsigned30int(bbuf);
			ArrayList<String> ns = new ArrayList<String>();
			for (int j = 0; j < count; j++)
			{
				ns.add(namespaces.get(unsigned30int(bbuf)));
			}
			al.add(ns);
		}
		return al;
	}

	public ArrayList<String> getStrings()
	{
		return strings;
	}

	public ArrayList<String> getNamespaces()
	{
		return namespaces;
	}

	public ArrayList<String> getMultinames()
	{
		return multinames;
	}

	public ArrayList<ArrayList<String>> getNsset()
	{
		return nsset;
	}

	@Override
	public String toString()
	{
		String wynik = "";
		// Labels come from SwfReader.msgs, so the text follows its resource bundle.
		wynik += "\n---#--- cpool_info \n" + SwfReader.msgs.getString("Position") + ": " + pocz + "\n";
		wynik += print("int_count", cpool_info);
		wynik += print("uint_count", cpool_info);
		wynik += print("double_count", cpool_info);
		wynik += print("string_info", cpool_info);
		wynik += print("namespace_info", cpool_info);
		wynik += print("ns_set_info", cpool_info);
		wynik += print("multiname_info", cpool_info);
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1) + "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";

		return wynik;
	}

	/**
	 * The length is drawn from [Od, Do), so Do must be greater than Od or nextInt throws. Codes
	 * range over 0x41..0x79, and rejecting 0x5B..0x60 leaves only A-Z and a-y.
	 */
	public String generateRandomString(int Od, int Do)
	{
		Random rnd = new Random();
		int size = rnd.nextInt(Do - Od) + Od;
		String wynik = "";
		for (int i = 0; i < size; i++)
		{
			int code = rnd.nextInt(0x39) + 0x41;
			if (code == 0x5b || code == 0x5c || code == 0x5d || code == 0x5e || code == 0x5f || code == 0x60)
			{
				// Decrementing i repeats this position, so the result always has exactly size
				// characters.
				i--;
			} else
			{
				wynik += (char) code;
			}
		}
		return wynik;
	}

	/**
	 * Each index in tab is replaced by its old byte span, and len keeps that span with the length
	 * prefix included. In its place goes a new length prefix from getUI32 followed by the UTF-8
	 * bytes. swf.removeAndAddToByteBuffer applies all the changes, and its result is passed to
	 * swf.poprawRozmiary.
	 */
	public void changeStrings(Integer[] tab, String s)
	{
		ArrayList<Integer> poz = new ArrayList<Integer>();
		ArrayList<Integer> len = new ArrayList<Integer>();
		ArrayList<ArrayList<Byte>> dane = new ArrayList<ArrayList<Byte>>();
		boolean losowe = false;
		for (int i = 0; i < tab.length; i++)
		{
			ArrayList<Byte> tmp = new ArrayList<Byte>();
			ArrayList<Integer> al = stringsPoz.get(tab[i]);
			poz.add(al.get(0));
			len.add(al.get(1) - al.get(0));

			// With a null s, every index gets its own random string. With s given, "foo" over
			// three indices becomes "foo", "foo1", "foo2", so the replacements differ.
			if (s == null)
			{
				s = generateRandomString(3, 15);
				losowe = true;
			}
			if (losowe)
			{
				s = generateRandomString(3, 15);
			}
			// ABC strings are UTF-8 and their length prefix counts bytes, not characters.
			if (i == 0)
			{
				byte bytes[] = s.getBytes(StandardCharsets.UTF_8);
				tmp.addAll(getUI32(bytes.length));
				for (int j = 0; j < bytes.length; j++)
				{
					tmp.add(bytes[j]);
				}
			} else
			{
				byte bytes[] = (s + i).getBytes(StandardCharsets.UTF_8);
				tmp.addAll(getUI32(bytes.length));
				for (int j = 0; j < bytes.length; j++)
				{
					tmp.add(bytes[j]);
				}
			}
			dane.add(tmp);
		}
		// The offsets and old lengths are passed as parallel arrays, in the same order as dane.
		Integer[] t1 = new Integer[poz.size()];
		t1 = poz.toArray(t1);
		Integer[] t2 = new Integer[len.size()];
		t2 = len.toArray(t2);
		int usuniete = swf.removeAndAddToByteBuffer(t1, t2, dane);
		swf.poprawRozmiary(usuniete);
	}

	public void setStrings(ArrayList<String> strings)
	{
		this.strings = strings;
	}
}
