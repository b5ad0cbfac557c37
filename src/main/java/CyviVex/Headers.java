/*
 * Parses the uncompressed SWF header at the start of a buffer: signature, version, file length,
 * stage RECT, frame rate and frame count. Each value is stored as [byte offset, value], and the
 * getters return element 1 as a string, so getSwfHeader must run before any getter. The buffer is
 * switched to little-endian, and later reads on the same buffer keep that order.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class Headers extends SwfTools
{

	private HashMap<String, ArrayList<Integer>> headers;
	private SwfReader swf;

	public Headers(SwfReader swf)
	{
		this.swf = swf;
	}

	public HashMap<String, ArrayList<Integer>> getSwfHeader(ByteBuffer bbuf)
	{
		bbuf.rewind();
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		headers = new HashMap<String, ArrayList<Integer>>();
		headers.put("SWF", array(bbuf.position(), bbuf.getShort()));
		// Only the first two signature bytes are kept, as one little-endian short. Jumping to
		// offset 3 skips the third.
		bbuf.position(3);
		headers.put("Wersja", array(bbuf.position(), bbuf.get()));
		headers.put("Rozmiar", array(bbuf.position(), unsignedInt(bbuf.getInt())));
		// RECT
		int nbitInt = readUBits(5, bbuf); // Nbits, stored in the first 5 bits
		// The RECT takes 5 + 4*Nbits bits, padded to whole bytes. With Nbits 15 that is 65 bits,
		// rounded to 72 bits (9 bytes). Because 5 + 4n is never a multiple of 8, the padding
		// always adds 1 to 7 bits.
		int potrzebnychNbit = (nbitInt * 4) + 5;
		potrzebnychNbit = (8 - potrzebnychNbit % 8) + potrzebnychNbit;
		// Steps back to the byte holding Nbits so the bit string starts at the RECT. That is why
		// its first 5 bits are cut off below.
		bbuf.position(bbuf.position() - 1);
		String wymiary = "";
		for (int i = 0; i < potrzebnychNbit / 8; i++)
		{
			byte b = bbuf.get();
			int unb = unsignedByte(b);
			String tmp = Integer.toBinaryString(unb);
			// Each byte is left-padded to 8 binary digits so the fields split at exact bit
			// offsets.
			int pad = 8 - tmp.length();
			if (tmp.length() < 8)
			{
				for (int k = 0; k < pad; k++)
				{
					tmp = "0" + tmp;
				}
			}
			wymiary += tmp;
		}
		wymiary = wymiary.substring(5);
		String xMin = wymiary.substring(0, nbitInt);
		String xMax = wymiary.substring(nbitInt, nbitInt * 2);
		String yMin = wymiary.substring(nbitInt * 2, nbitInt * 3);
		String yMax = wymiary.substring(nbitInt * 3, nbitInt * 4);
		int xMinInt = 0;
		int xMaxInt = 0;
		int yMinInt = 0;
		int yMaxInt = 0;
		try
		{
			// If Nbits is 0, the substrings are empty and parseInt throws. The remaining values
			// stay 0. The fields are signed, so the shifts carry their top bit into the sign.
			xMinInt = Integer.parseInt(xMin, 2) << (32 - nbitInt) >> (32 - nbitInt);
			// With Nbits 4, "1111" parses to 15, and << 28 >> 28 turns it into -1.
			xMaxInt = Integer.parseInt(xMax, 2) << (32 - nbitInt) >> (32 - nbitInt);
			yMinInt = Integer.parseInt(yMin, 2) << (32 - nbitInt) >> (32 - nbitInt);
			yMaxInt = Integer.parseInt(yMax, 2) << (32 - nbitInt) >> (32 - nbitInt);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// All four entries record the offset just after the RECT, not each field's own offset.
		headers.put("xMin", array(bbuf.position(), xMinInt));
		headers.put("xMax", array(bbuf.position(), xMaxInt));
		headers.put("yMin", array(bbuf.position(), yMinInt));
		headers.put("yMax", array(bbuf.position(), yMaxInt));

		// FixedFrameRate
		short frameRate = bbuf.getShort();
		// The buffer reads the 8.8 value little-endian, and reversing it puts the integer byte
		// low. Bytes 00 18 are read as 0x1800 and become 0x0018 = 24.
		frameRate = Short.reverseBytes(frameRate);
		headers.put("FrameRate", array(bbuf.position(), unsignedShort(frameRate)));
		// FrameCount
		short frameCount = bbuf.getShort();
		// This offset points to the start of the field, unlike FrameRate, which records the offset
		// after it.
		headers.put("FrameCount", array(bbuf.position() - 2, unsignedShort(frameCount)));
		return headers;
	}

	public String getWersja()
	{
		return headers.get("Wersja").get(1) + "";
	}

	public String getRozmiar()
	{
		return headers.get("Rozmiar").get(1) + "";
	}

	public String getxMin()
	{
		return headers.get("xMin").get(1) + "";
	}

	public String getxMax()
	{
		return headers.get("xMax").get(1) + "";
	}

	public String getyMin()
	{
		return headers.get("yMin").get(1) + "";
	}

	public String getyMax()
	{
		return headers.get("yMax").get(1) + "";
	}

	public String getFrameRate()
	{
		return headers.get("FrameRate").get(1) + "";
	}

	public String getFrameCount()
	{
		return headers.get("FrameCount").get(1) + "";
	}

	public HashMap<String, ArrayList<Integer>> getHeaders()
	{
		return headers;
	}
}
