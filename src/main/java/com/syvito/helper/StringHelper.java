/*
 * Null-tolerant string utilities. Most methods pass their input through unnulled, so null behaves
 * like "". They cover comparison, joining, padding and stripping, word-boundary truncation,
 * accessor-name building, HTML escaping and unescaping, percent-decoding, email checks, stream
 * reading, MD5 hex digests and hex digit values.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringHelper
{
  public static boolean isEmpty(String _s)
  {
    return _s == null || _s.length() == 0;
  }

  public static boolean isNotEmpty(String _s)
  {
    return !isEmpty(_s);
  }
    
  public static String nulled(String _s)
  {
    return isEmpty(_s) ? null : _s;
  }
  
  /**
   * Returns the first non-empty argument, or "" when there is none.
   */
  public static String unnulled(String ... _strings)
  {
    for (String s : _strings)
      if (isNotEmpty(s))
        return s;
    return "";
  }
  
  /**
   * Uses toString, so an object whose text is empty is skipped like null.
   */
  public static String unnulled(Object ... _objects)
  {
    for (Object object : _objects)
    {
      if (object != null)
      {
        String string = object.toString();
        if (string.length() != 0)
          return string;
      }
    }
    return "";
  }
  
  public static boolean isSame(String _s1, String _s2)
  {
    // Null and "" compare as equal.
    return unnulled(_s1).compareTo(unnulled(_s2)) == 0;
  }

  public static int compareTo(String _s1, String _s2)
  {
    return unnulled(_s1).compareTo(unnulled(_s2));
  }

  public static int compareToIgnoreCase(String _s1, String _s2)
  {
    return unnulled(_s1).toLowerCase().compareTo(unnulled(_s2).toLowerCase());
  }

  public static boolean startsWith(String _s, String _t)
  {
    return unnulled(_s).startsWith(unnulled(_t));
  }

  public static boolean endsWith(String _s, String _t)
  {
    return unnulled(_s).endsWith(unnulled(_t));
  }

  public static String truncateAtWord(String _s, int _length)
  {
    return truncateAtWord(_s, _length, "\u2026");
  }
  
  public static String strip(String _s)
  {
    return unnulled(_s).replaceAll("^\\s*", "").replaceAll("\\s*$", "");
  }
  /**
   * Cuts at the word boundary before the room left for the ellipsis. For "hello world foo" with
   * length 8 and "…", preceding(7) is 6, giving "hello …".
   */
  public static String truncateAtWord(String _s, int _length, String _ellipsis)
  {
    String temp = unnulled(_s);
    if (temp.length() <= _length)
      return temp;
    String result;
    _ellipsis = unnulled(_ellipsis);
    BreakIterator breaks = BreakIterator.getWordInstance();
    breaks.setText(temp);
    result = temp.substring(0,  breaks.preceding(_length - _ellipsis.length())) + _ellipsis;
    return result;
  }
  
  public static String join(String[] _strings, String _separator)
  {
    StringBuffer result = new StringBuffer();
    for (int i = 0 ; i < _strings.length ; i++)
    {
      // Null and empty entries are skipped, so the separator never appears doubled or at an end.
      if (isEmpty(_strings[i]))
        continue;
        
      if (result.length() > 0)
        result.append(_separator);
      result.append(_strings[i]);
    }
    return result.toString();
  }
  
  public static String join(List<String> _strings, String _separator)
  {
    StringBuffer result = new StringBuffer();
    for (String string : _strings)
    {
      if (isEmpty(string))
        continue;
        
      if (result.length() > 0)
        result.append(_separator);
      result.append(string);
    }
    return result.toString();
  }
  
  /**
   * Prepends _c until the width is reached: lpad("7", "0", 3) is "007". A multi-character _c can
   * overshoot the width.
   */
  public static String lpad(String _s, String _c, int _width)
  {
    String temp = unnulled(_s);
    for (;;)
    {
      if (temp.length() >= _width)
        break;
      temp = _c + temp;
    }
    return temp;
  }
  
  /**
   * Removes leading characters found in _characters: lstrip("007", "0") is "7".
   */
  public static String lstrip(String _s, String _characters)
  {
    String temp = unnulled(_s);
    for (;;)
    {
      if (temp.length() <= 0)
        break;
      String c = temp.substring(0, 1);
      if (_characters.indexOf(c) == -1)
        break;
      temp = temp.substring(1);
    }
    return temp;
  }
  
  public static String translate(String _s, Hashtable _quotes)
  {
    String temp = _s;
    for (Enumeration keys = _quotes.keys() ; keys.hasMoreElements() ; )
    {
      String key = (String)keys.nextElement();
      // Replaces "{{ key }}" placeholders in the same format FakeDjolt uses; a null value becomes
      // "".
      temp = temp.replace("{{ " + key + " }}", unnulled(_quotes.get(key)));
    }
    return temp;
  }
  
  public static String makeSetter(String name)
  {
    name = unnulled(name);
    if (name.length() == 0)
      return "set";
    return "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
  }
  
  public static String makeGetter(String name)
  {
    name = unnulled(name);
    if (name.length() == 0)
      return "get";
    return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
  }

  public static String makeIsser(String name)
  {
    name = unnulled(name);
    if (name.length() == 0)
      return "is";
    return "is" + name.substring(0, 1).toUpperCase() + name.substring(1);
  }
  
  /**
   * Escapes ", &, < and >, and writes every character from U+00A0 up as a numeric reference, for
   * example 'é' as "&#233;".
   */
  public static String u2h(String _s)
  {
    _s = unnulled(_s);
    StringBuffer result = new StringBuffer(_s.length());
    for (int i = 0 ; i < _s.length() ; i++)
    {
      char c = _s.charAt(i);
      switch (c)
      {
        case '"': result.append("&quot;"); break;
        case '&': result.append("&amp;"); break;
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        default:
          // codePointAt joins a surrogate pair, and i++ skips the low half, so a character above
          // U+FFFF becomes a single decimal reference.
          int j = _s.codePointAt(i);
          if (j > 0xFFFF)
            i++;
          if (j < 0xA0)
            result.append(c);
          else
            result.append("&#").append(j).append(";");
        break;
      }
    }
    return result.toString();
  }
  
  public static String h2u(String _s)
  {
    String temp = unnulled(_s);
    return StringEscapeUtils.unescapeHtml4(temp);
  }
  
  /**
   * Each valid %XX becomes one char of that value, so multi-byte UTF-8 sequences are not combined
   * and '+' stays as it is. Invalid escapes are copied literally.
   */
  public static String unquoteURL(String _s)
  {
    StringBuffer result = new StringBuffer();
    int length = _s.length();
    for (int index = 0; index < length; index++)
    {
      char c = _s.charAt(index);

      if (c == '%')
      {
        if (index + 2 < length)
        {
          char c1 = _s.charAt(index + 1);
          char c2 = _s.charAt(index + 2);
          if (isHex(c1) && isHex(c2))
          {
            c = (char)(hex2integer(c1) * 16 + hex2integer(c2));
            index += 2;
          }
        }
      }

      result.append(c);
    }

    return result.toString();
  }

  private static boolean isHex(char ch)
  {
    return "0123456789abcdefABCDEF".indexOf(ch) != -1;
  }
  
  /**
   * The local part starts with letters, digits, '_' or '-', and later dot segments also allow '+'.
   * The domain must end in a label of at least two letters.
   */
  private static final String EMAIL_PATTERN =
      "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
  public static boolean isValidEmail(String _address)
  {
    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    Matcher matcher = pattern.matcher(unnulled(_address));
    return matcher.matches();
  }
  
  /**
   * Decodes the stream as UTF-8 and closes it in the finally block even when reading fails; null
   * input gives "".
   */
  public static String convertToString(InputStream _is) throws IOException
  {
    if (_is != null)
    {
      Writer writer = new StringWriter();

      char[] buffer = new char[8192];
      try
      {
        Reader reader = new BufferedReader(new InputStreamReader(_is, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1)
          writer.write(buffer, 0, n);
      }
      finally
      {
        _is.close();
      }
      return writer.toString();
    }
    else
      return "";
  }

  public static String MD5(String _digest)
  {
    String md5 = "";
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII input can hash differently across
      // machines.
      byte[] md5print = md.digest(_digest.getBytes());
      BigInteger md5bi = new BigInteger(1, md5print);
      md5 = md5bi.toString(16);
    }
    catch (Exception e)
    {
      System.out.println("Error in call to MD5");
    }
    // Restore leading zeros dropped by BigInteger
    while (md5.length() > 0 && md5.length() < 32)
      md5 = "0" + md5;
    return md5;
  }
  
  /**
   * A 32-character value becomes "0" followed by characters 1 to 15, 16 characters in all. Any
   * other length is returned unchanged.
   */
  public static String guid2guid(String _unity_guid)
  {
    _unity_guid = unnulled(_unity_guid);;
    if (_unity_guid.length() != 32)
      return _unity_guid;
    
    _unity_guid = "0" + _unity_guid.substring(1, 16);
    return _unity_guid;
  }
  
  public static int hex2integer(char ch)
  {
    if (ch >= '0' && ch <= '9')
      return ch - '0';
    if (ch >= 'a' && ch <= 'f')
      return ch - 'a' + 10;
    if (ch >= 'A' && ch <= 'F')
      return ch - 'A' + 10;
    // Non-hex characters map to 0, which is why unquoteURL checks isHex first.
    return 0;
  }
}
