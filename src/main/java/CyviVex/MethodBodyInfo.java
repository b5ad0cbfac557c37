/*
 * Reads the method_body_info block of a DoABC tag from the shared file buffer. For each body it
 * keeps the header fields, a text listing of its instructions, and its exceptions and traits,
 * keyed by the method number the body names. method_body_info must run first: it fills the maps
 * and records the block start, the byte length of the count and the block end, which removeMethods
 * and toString then rely on. removeMethods hands byte ranges to SwfReader, which splices a new
 * copy of the file and fixes its lengths, so the maps describe the old buffer until the block is
 * read again.
 */
package CyviVex;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Parses the method bodies, keyed by method number, decodes their code into AVM2 instructions
 * and removes whole bodies from the file.
 */
public class MethodBodyInfo extends SwfTools
{

	/**
	 * Mnemonic and operand format of each opcode: u = u30, b = u8, s = s24, L = lookupswitch.
	 */
	private static final String[] opcodes = new String[256];
	/**
	 * Each entry is two hex digits, a space, then the mnemonic and an optional format string, so
	 * "24 pushbyte b" puts "pushbyte b" in slot 0x24. Opcodes missing from the list stay null.
	 */
	static
	{
		String tab = "01 bkpt,02 nop,03 throw,04 getsuper u,05 setsuper u,06 dxns u,07 dxnslate,08 kill u,09 label,"
				+ "0C ifnlt s,0D ifnle s,0E ifngt s,0F ifnge s,10 jump s,11 iftrue s,12 iffalse s,13 ifeq s,14 ifne s,"
				+ "15 iflt s,16 ifle s,17 ifgt s,18 ifge s,19 ifstricteq s,1A ifstrictne s,1B lookupswitch L,1C pushwith,"
				+ "1D popscope,1E nextname,1F hasnext,20 pushnull,21 pushundefined,23 nextvalue,24 pushbyte b,"
				+ "25 pushshort u,26 pushtrue,27 pushfalse,28 pushnan,29 pop,2A dup,2B swap,2C pushstring u,2D pushint u,"
				+ "2E pushuint u,2F pushdouble u,30 pushscope,31 pushnamespace u,32 hasnext2 uu,35 li8,36 li16,37 li32,"
				+ "38 lf32,39 lf64,3A si8,3B si16,3C si32,3D sf32,3E sf64,40 newfunction u,41 call u,42 construct u,"
				+ "43 callmethod uu,44 callstatic uu,45 callsuper uu,46 callproperty uu,47 returnvoid,48 returnvalue,"
				+ "49 constructsuper u,4A constructprop uu,4C callproplex uu,4E callsupervoid uu,4F callpropvoid uu,"
				+ "50 sxi1,51 sxi8,52 sxi16,53 applytype u,55 newobject u,56 newarray u,57 newactivation,58 newclass u,"
				+ "59 getdescendants u,5A newcatch u,5D findpropstrict u,5E findproperty u,5F finddef u,60 getlex u,"
				+ "61 setproperty u,62 getlocal u,63 setlocal u,64 getglobalscope,65 getscopeobject b,66 getproperty u,"
				+ "67 getouterscope u,68 initproperty u,6A deleteproperty u,6C getslot u,6D setslot u,6E getglobalslot u,"
				+ "6F setglobalslot u,70 convert_s,71 esc_xelem,72 esc_xattr,73 convert_i,74 convert_u,75 convert_d,"
				+ "76 convert_b,77 convert_o,78 checkfilter,80 coerce u,81 coerce_b,82 coerce_a,83 coerce_i,84 coerce_d,"
				+ "85 coerce_s,86 astype u,87 astypelate,88 coerce_u,89 coerce_o,90 negate,91 increment,92 inclocal u,"
				+ "93 decrement,94 declocal u,95 typeof,96 not,97 bitnot,A0 add,A1 subtract,A2 multiply,A3 divide,"
				+ "A4 modulo,A5 lshift,A6 rshift,A7 urshift,A8 bitand,A9 bitor,AA bitxor,AB equals,AC strictequals,"
				+ "AD lessthan,AE lessequals,AF greaterthan,B0 greaterequals,B1 instanceof,B2 istype u,B3 istypelate,"
				+ "B4 in,C0 increment_i,C1 decrement_i,C2 inclocal_i u,C3 declocal_i u,C4 negate_i,C5 add_i,"
				+ "C6 subtract_i,C7 multiply_i,D0 getlocal_0,D1 getlocal_1,D2 getlocal_2,D3 getlocal_3,D4 setlocal_0,"
				+ "D5 setlocal_1,D6 setlocal_2,D7 setlocal_3,EF debug bubu,F0 debugline u,F1 debugfile u,"
				+ "F2 bkptline u,F3 timestamp";
		for (String s : tab.split(","))
		{
			opcodes[Integer.parseInt(s.substring(0, 2), 16)] = s.substring(3);
		}
	}

	private SwfReader swf;
	private TraitInfo tinfo;
	private ExceptionInfo einfo;
	/**
	 * pocz is the position of the method_body_count field and kon the position just after the last
	 * body; countLen is how many bytes the count takes, which removeMethods overwrites.
	 */
	private int pocz = 0, kon = 0;
	private int method_body_count, countLen;
	private HashMap<Integer, HashMap<String, Object>> method_body_info;
	/**
	 * Method number to [start, length] of its whole body in the file, in file order; removeMethods
	 * cuts exactly these ranges.
	 */
	private LinkedHashMap<Integer, ArrayList<Integer>> methods;
	/**
	 * Raw, undecoded code bytes per method number.
	 */
	private HashMap<Integer, byte[]> codes;

	public MethodBodyInfo(SwfReader swf, TraitInfo tinfo, ExceptionInfo einfo)
	{
		this.swf = swf;
		this.tinfo = tinfo;
		this.einfo = einfo;
	}

	public HashMap<Integer, HashMap<String, Object>> method_body_info(ByteBuffer bbuf, int position)
	{
		bbuf.position(position);
		pocz = position;
		method_body_count = unsigned30int(bbuf);
		countLen = bbuf.position() - position;
		method_body_info = new HashMap<Integer, HashMap<String, Object>>();
		methods = new LinkedHashMap<Integer, ArrayList<Integer>>();
		codes = new HashMap<Integer, byte[]>();
		String[] pola = { "method", "max_stack", "local_count", "init_scope_depth", "max_scope_depth", "code_length" };
		// A method number that appears twice replaces the earlier body in all three maps, though
		// the LinkedHashMap keeps the first one's place in the order.
		for (int i = 0; i < method_body_count; i++)
		{
			int start = bbuf.position();
			HashMap<String, Object> hm = new HashMap<String, Object>();
			for (String pole : pola)
			{
				// All six fields are u30, read in the order of pola, so each value in the map is
				// an Integer.
				hm.put(pole, unsigned30int(bbuf));
			}
			int method = (Integer) hm.get("method");
			// code_length sizes the array, and bbuf.get(code) throws BufferUnderflowException if
			// fewer bytes remain.
			byte[] code = new byte[(Integer) hm.get("code_length")];
			// codePoz is the absolute buffer position of the first code byte, so the listing shows
			// file positions rather than offsets within the code.
			int codePoz = bbuf.position();
			bbuf.get(code);
			hm.put("code", kod(code, codePoz));
			int exception_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, Object>> exceptions = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < exception_count; j++)
			{
				exceptions.add(einfo.exception_info(bbuf));
			}
			hm.put("exception_info", exceptions);
			int trait_count = unsigned30int(bbuf);
			ArrayList<HashMap<String, Object>> traits_info = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < trait_count; j++)
			{
				traits_info.add(tinfo.traits_info(bbuf));
			}
			hm.put("traits_info", traits_info);
			method_body_info.put(method, hm);
			// The range runs from the method field to the end of the traits, which is what
			// removing a body has to cut.
			methods.put(method, array(start, bbuf.position() - start));
			codes.put(method, code);
		}
		kon = bbuf.position();
		return method_body_info;
	}

	/**
	 * One instruction a line: its position in the file, its mnemonic and its operands.
	 */
	private String kod(byte[] code, int codePoz)
	{
		StringBuilder wynik = new StringBuilder();
		ByteBuffer b = ByteBuffer.wrap(code);
		try
		{
			// Each pass prints the absolute position, reads one opcode, then reads one operand for
			// each letter of its format.
			while (b.hasRemaining())
			{
				wynik.append(codePoz + b.position());
				int op = unsignedByte(b.get());
				String opis = opcodes[op];
				if (opis == null)
				{
					// An opcode missing from the table prints as its hex value with no operands,
					// and decoding goes on at the very next byte.
					opis = String.format("0x%02X", op);
				}
				String[] t = opis.split(" ");
				wynik.append(" ").append(t[0]);
				for (char f : (t.length > 1 ? t[1] : "").toCharArray())
				{
					if (f == 'u')
					{
						wynik.append(" ").append(unsigned30int(b));
					} else if (f == 'b')
					{
						wynik.append(" ").append(unsignedByte(b.get()));
					} else if (f == 's')
					{
						wynik.append(" ").append(s24(b));
					} else
					{
						wynik.append(" ").append(s24(b));
						int case_count = unsigned30int(b);
						wynik.append(" ").append(case_count);
						for (int i = 0; i <= case_count; i++)
						{
							wynik.append(" ").append(s24(b));
						}
					}
				}
				wynik.append("\n");
			}
		} catch (BufferUnderflowException e)
		{
			// The last instruction runs past the end of the code, for example after a NOP of its
			// operand bytes only.
			wynik.append(" ?\n");
		}
		return wynik.toString();
	}

	/**
	 * Little-endian signed 24 bits: the two low bytes are taken unsigned and the top byte signed,
	 * so its shift carries the sign. Bytes FD FF FF give 0xFD | 0xFF00 | (-1 << 16) = -3.
	 */
	private int s24(ByteBuffer b)
	{
		return unsignedByte(b.get()) | unsignedByte(b.get()) << 8 | b.get() << 16;
	}

	public HashMap<Integer, HashMap<String, Object>> getMethod_body_info()
	{
		return method_body_info;
	}

	public LinkedHashMap<Integer, ArrayList<Integer>> getMethods()
	{
		return methods;
	}

	public HashMap<Integer, byte[]> getCodes()
	{
		return codes;
	}

	/**
	 * Removes the bodies of the given methods and lowers method_body_count, then corrects the
	 * DoABC tag's length and the file's length.
	 */
	public void removeMethods(Integer[] doUsuniecia)
	{
		// The set drops repeated ids; every id given must have a body in methods.
		LinkedHashSet<Integer> metody = new LinkedHashSet<Integer>(Arrays.asList(doUsuniecia));
		ArrayList<Integer> poz = new ArrayList<Integer>();
		ArrayList<Integer> len = new ArrayList<Integer>();
		ArrayList<ArrayList<Byte>> dane = new ArrayList<ArrayList<Byte>>();
		// The first replacement writes the lowered count over the old count bytes; if the new
		// count encodes in fewer bytes, the difference still enters the total that
		// removeAndAddToByteBuffer returns.
		poz.add(pocz);
		len.add(countLen);
		dane.add(getUI32(method_body_count - metody.size()));
		for (Integer m : metody)
		{
			poz.add(methods.get(m).get(0));
			len.add(methods.get(m).get(1));
			// Each body is replaced by nothing. removeAndAddToByteBuffer sorts the ranges by
			// position, so the order of the ids does not matter.
			dane.add(new ArrayList<Byte>());
		}
		int usuniete = swf.removeAndAddToByteBuffer(poz.toArray(new Integer[0]), len.toArray(new Integer[0]), dane);
		// The count of bytes removed is subtracted from the selected DoABC tag length and from the
		// file length, and the edited copy becomes the current buffer.
		swf.poprawRozmiary(usuniete);
	}

	@Override
	public String toString()
	{
		String wynik = "";
		wynik += "\n---#--- method_body_info \n" + SwfReader.msgs.getString("Position") + ": " + pocz + "\n";
		// Bodies print in file order, following the LinkedHashMap keys.
		for (Integer method : methods.keySet())
		{
			HashMap<String, Object> hm = method_body_info.get(method);
			wynik += ">" + method + "\n";
			wynik += print("max_stack", hm);
			wynik += print("local_count", hm);
			wynik += print("init_scope_depth", hm);
			wynik += print("max_scope_depth", hm);
			wynik += print("code_length", hm);
			wynik += print("code", hm);
			wynik += print("exception_info", hm);
			wynik += print("traits_info", hm);
		}
		// kon - 1 is the position of the block's last byte.
		wynik += SwfReader.msgs.getString("Position") + ":  " + (kon - 1) + "\n---!!--- " + SwfReader.msgs.getString("end") + "\n";
		return wynik;
	}
}
