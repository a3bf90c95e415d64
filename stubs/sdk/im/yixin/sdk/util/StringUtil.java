// Stand-in for the outside Yixin SDK class im.yixin.sdk.util.StringUtil.
// Plain stand-in with real logic: blank means null or whitespace only.
package im.yixin.sdk.util;

public class StringUtil {
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
