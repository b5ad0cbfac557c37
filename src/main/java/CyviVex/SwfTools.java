package CyviVex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class of the parsers: unsigned conversions, bit reads and the ABC variable-length
 * integers.
 */
public class SwfTools
{

	protected int unsignedByte(byte b)
	{
		return b & 0xFF;
	}

	protected int unsignedShort(short s)
	{
		return s & 0xFFFF;
	}

	protected long unsignedInt(int i)
	{
		return i & 0xFFFFFFFFL;
	}

	/**
	 * Reads one byte and returns its top n bits.
	 */
	protected int readUBits(int n, ByteBuffer bbuf)
	{
		return unsignedByte(bbuf.get()) >>> (8 - n);
	}

	protected ArrayList<Integer> array(int offset, long value)
	{
		ArrayList<Integer> al = new ArrayList<Integer>();
		al.add(offset);
		al.add((int) value);
		return al;
	}

	/**
	 * Up to 5 bytes, 7 bits each, low bits first. A set high bit means another byte follows.
	 */
	protected int unsigned32int(ByteBuffer bbuf)
	{
		int wynik = 0;
		for (int i = 0; i < 35; i += 7)
		{
			int b = unsignedByte(bbuf.get());
			wynik |= (b & 0x7F) << i;
			if ((b & 0x80) == 0)
			{
				break;
			}
		}
		return wynik;
	}

	protected int unsigned30int(ByteBuffer bbuf)
	{
		return unsigned32int(bbuf);
	}

	/**
	 * The bytes of value in the encoding that unsigned32int reads.
	 */
	protected ArrayList<Byte> getUI32(int value)
	{
		ArrayList<Byte> al = new ArrayList<Byte>();
		do
		{
			int b = value & 0x7F;
			value >>>= 7;
			if (value != 0)
			{
				b |= 0x80;
			}
			al.add((byte) b);
		} while (value != 0);
		return al;
	}

	/**
	 * The line "key: value", or nothing when the map has no such key.
	 */
	protected String print(String key, HashMap map)
	{
		if (!map.containsKey(key))
		{
			return "";
		}
		return key + ": " + map.get(key) + "\n";
	}
}
