/*
 * Static helpers for cutting text between markers, re-encoding strings through byte arrays,
 * stripping HTML tags, counting or extracting regex matches, and normalising full-width
 * characters. No state is kept; each call works only on its arguments.
 */
package com.nordalix.client.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringUtils {

	/**
	 * 截取左右两字符串的中间内容
	 * @param sourse
	 * @param leftStr
	 * @param rightStr
	 * @return
	 */
	public static String getMidStr(String sourse, String leftStr, String rightStr) {
		int temp;
		String ret = sourse;
		// The right marker is searched only after the end of the first left marker. For example,
		// ("a[b]c", "[", "]") gives "b". If either marker is missing, the whole source is
		// returned.
		temp = sourse.indexOf(leftStr);
		if (temp != -1) {
			temp += leftStr.length();
			int temp2 = sourse.indexOf(rightStr, temp);
			if (temp2 != -1)
				ret = sourse.substring(temp, temp2);
		}
		return ret;
	}
	/**
	 * 获得左右两字符串之间的字符串
	 * @param sourse
	 * @param keyLeft
	 * @param leftStr
	 * @param rightStr
	 * @return
	 */
	public static String getMidStr(String sourse, String keyLeft, String leftStr, String rightStr) {
		int temp;
		// Unlike the three-argument form, a missing marker yields "". keyLeft only anchors where
		// the search for leftStr begins.
		String ret = "";
		temp = sourse.indexOf(keyLeft);
		if (temp != -1) {
			temp = sourse.indexOf(leftStr, temp + keyLeft.length());
			if (temp != -1) {
				int temp2 = sourse.indexOf(rightStr, temp + leftStr.length());
				if (temp2 != -1)
					ret = sourse.substring(temp + leftStr.length(), temp2);
			}
		}
		return ret;
	}

	/**
	 * 删除左边的字符串
	 * @param sourse
	 * @param matchStr
	 * @return
	 */
	public static String delLeftStr(String sourse, String matchStr) {
		int temp;
		// Drops everything up to and including the first matchStr, or returns the source unchanged
		// if it is absent.
		temp = sourse.indexOf(matchStr);
		if (temp != -1)
			sourse = sourse.substring(temp + matchStr.length());
		return sourse;
	}

	/**
	 * 删除左边字符串
	 * @param sourse
	 * @param keyLeft
	 * @param matchStr
	 * @return
	 */
	public static String delLeftStr(String sourse, String keyLeft, String matchStr) {
		int temp;
		// matchStr is located first, then the first keyLeft after it. The cut happens just past
		// that keyLeft.
		temp = sourse.indexOf(matchStr);
		if (temp != -1) {

			temp = sourse.indexOf(keyLeft, temp + matchStr.length());
			if (temp != -1) {
				temp = sourse.indexOf(keyLeft, temp);
				if (temp != -1)
					sourse = sourse.substring(temp + keyLeft.length());
			}
		}
		return sourse;
	}

	/**
	 * 删除右边的字符串
	 * @param sourse
	 * @param matchStr
	 * @return
	 */
	public static String delRigthStr(String sourse, String matchStr) {
		int temp;
		// Keeps only the text before the first matchStr.
		temp = sourse.indexOf(matchStr);
		if (temp != -1)
			sourse = sourse.substring(0, temp);
		return sourse;
	}

	/**
	 * 从gbk编码转XML的iso8859-1编码
	 * @param str
	 * @return
	 */
	public static String getISO(String str) {
		String xmlstr = str;
		try {
			// The characters are encoded in one charset and the bytes are read back as another. If
			// a charset is unsupported, the input is returned unchanged.
			xmlstr = new String(str.getBytes("gbk"), "iso8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlstr;
	}
	/**
	 * 从XML的iso8859-1编码编码转为gbk编码
	 * @param str
	 * @return
	 */
	public static String getGBK(String str) {
		String str_gbk = str;
		try {
			str_gbk = new String(str.getBytes("iso8859-1"), "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str_gbk;
	}

	/**
	 * 从gbk编码转utf-8编码
	 * @param str
	 * @return
	 */
	public static String getUTF8(String str) {
		String xmlstr = str;
		try {
			xmlstr = new String(str.getBytes("utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlstr;
	}

	/**
	 * 从gbk编码转mysql的utf-8编码
	 * @param str
	 * @return
	 */
	public static String getMySqlCode(String str) {
		String mystr = str;
		try {
			mystr = new String(str.getBytes("gbk"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mystr;
	}

	/**
	 * 删除HTML标签
	 * @param source
	 * @return
	 */
	public static String deleteHtmlTag(String source) {
		StringBuilder result = new StringBuilder();
		try {
			// With no "<" this becomes substring(0, -1). The exception is caught, so tagless input
			// comes back unchanged.
			result.append(source.substring(0, source.indexOf("<")));
			int begin = source.indexOf(">") + 1;
			// Each pass copies the trimmed text between a ">" and the next "<", plus a space. For
			// example, "<b>x</b>y" yields "x " here, then "y" after the last ">", giving "x y".
			while (begin > 0 && begin < source.length()) {
				int end = source.indexOf("<", begin);
				if (end > 0) {
					result.append(source.substring(begin, end).trim()).append(" ");
				} else
					break;
				begin = source.indexOf(">", end) + 1;
			}
			result.append(source.substring(source.lastIndexOf(">") + 1));
		} catch (StringIndexOutOfBoundsException e) {
			return source;
		}
		return result.toString();
	}

	/**
	 * 删除HTML标签
	 * @param source
	 * @param keepTag
	 * @return
	 */
	public static String deleteHtmlTag(String source, String keepTag) {
		StringBuilder result = new StringBuilder();
		try {
			int _begin, _end, begin, end;
			result.append(source.substring(0, source.indexOf("<")));
			// If the very first tag is keepTag, it is rebuilt as "<keepTag " followed by its
			// attribute text and ">".
			if (source.indexOf("<" + keepTag) == source.indexOf("<")) {
				_begin = source.indexOf("<" + keepTag) + ("<" + keepTag).length();
				_end = source.indexOf(">", _begin);
				result.append("<").append(keepTag).append(" ").append(source.substring(_begin, _end)).append(">");
			}
			begin = source.indexOf(">") + 1;
			while (begin > 0 && begin < source.length()) {
				end = source.indexOf("<", begin);
				// The tag is kept only when keepTag starts right after "<". A closing tag like
				// "</p>" has "/" in between, so it is dropped.
				if (end + 1 == source.indexOf(keepTag, end)) {
					_begin = source.indexOf(keepTag, end) + keepTag.length();
					_end = source.indexOf(">", _begin);
					result.append(source.substring(begin, end).trim());
					result.append("<").append(keepTag).append(" ").append(source.substring(_begin, _end).trim()).append(">");
				} else {
					if (end > 0) {
						result.append(source.substring(begin, end).trim()).append(" ");
					} else {
						break;
					}
				}
				begin = source.indexOf(">", end) + 1;
			}
			result.append(source.substring(source.lastIndexOf(">") + 1));
		} catch (Exception e) {
			return source;
		}
		return result.toString();
	}

	/**
	 * 以字符串自身为正则表达式,将匹配内容替换为自身
	 *
	 * @param source
	 * @return
	 */
	public static String clearTransferredMeaning(String source) {
		String patt = source;
		patt = source.replaceAll(source, patt);
		return patt;
	}

	/**
	 * 根据正表达式获得匹配的个数
	 *
	 * @param str
	 * @return
	 */
	public static int countSubStr(String str, String strRegx) {
		// The first argument is the pattern and the second is the text searched, matched
		// case-insensitively. A bad pattern throws PatternSyntaxException.
		Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
		// 获得匹配器对象
		Matcher m = p.matcher(strRegx);
		int count = 0;
		// 统计所有匹配内容的个数
		while (m.find()) {
			count++;
		}

		return count;
	}

	/**
	 * 获得正表达式的第一个子串
	 *
	 * @param str
	 * @return
	 */
	public static String getSubStrForRegx(String str, String strRegx) {

		Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
		java.util.regex.Matcher m = p.matcher(strRegx);
		String subStr = "";
		if (m.find()) {
			// The whole first match is returned, or "" when nothing matches.
			subStr = m.group(0);
		}
		return subStr;

	}

	/**
	 * 获得正表达式的子串
	 *
	 * @param str
	 * @return
	 */
	public static Map getSubStrByRegxForMap(String str, String strRegx) {

		Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
		java.util.regex.Matcher m = p.matcher(strRegx);

		// Keys are the distinct matched texts with null values. Repeated matches collapse into one
		// key, and HashMap does not keep order.
		Map<String, Object> map = new HashMap<String, Object>();
		while (m.find()) {
			map.put(m.group(0), null);
		}
		return map;

	}

	/**
	 * 用正表达式清除字符串中的tab,空格
	 *
	 * @param str
	 * @return
	 */
	public static String clearStrSpace(String str) {
		if (str != null) {
			// Inside brackets "|" is literal, so pipes are removed along with tabs and spaces.
			Pattern p = Pattern.compile("[\t| ]");
			Matcher m = p.matcher(str);
			String strNoSpace = m.replaceAll("");
			strNoSpace = strNoSpace.replaceAll("，", ",");
			strNoSpace = strNoSpace.replace("．", ".");
			return strNoSpace;
		} else {
			return "";
		}
	}

	/**
	 * 将全角转半角
	 *
	 * @param input
	 * @return
	 */
	public static String toDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The full-width space becomes a plain space. Codes 65281 to 65374 shift down by
			// 65248, so 65281 becomes 33.
			if (c[i] == 12288) {
				c[i] = (char) 32;

			} else if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);

		}
		return new String(c);
	}

	/**
	 * 清空字符
	 *
	 * @param str
	 * @return
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 全角括号、叹号转为半角,并去掉『』
		String newstr = str;
		// None of these characters is special in a regex, so replaceAll acts as a literal replace
		// here.
		newstr = newstr.replaceAll("【", "[");
		newstr = newstr.replaceAll("】", "]");
		newstr = newstr.replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(newstr);

		return (m.replaceAll("")).trim();

	}
}
