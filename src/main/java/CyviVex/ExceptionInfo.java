/*
 * Reads one exception_info record of a method body as five consecutive u30 values, stored under
 * from, to, target, exc_type and var_name. bbuf must already sit at the record and is left just
 * after it.
 */
package CyviVex;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class ExceptionInfo extends SwfTools
{

	private SwfReader swf;

	public ExceptionInfo(SwfReader swf)
	{
		this.swf = swf;
	}

	public HashMap<String, Object> exception_info(ByteBuffer bbuf)
	{
		HashMap<String, Object> exception_info = new HashMap<String, Object>();
		int from = unsigned30int(bbuf);
		exception_info.put("from", from);
		int to = unsigned30int(bbuf);
		exception_info.put("to", to);
		int target = unsigned30int(bbuf);
		exception_info.put("target", target);
		int exc_type = unsigned30int(bbuf);
		exception_info.put("exc_type", exc_type);
		int var_name = unsigned30int(bbuf);
		exception_info.put("var_name", var_name);
		return exception_info;
	}
}
