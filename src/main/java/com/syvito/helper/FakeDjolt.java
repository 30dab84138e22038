/*
 * Renders a text template read from a file against a nested map of values. readFile loads the
 * text. process_if then resolves {% if %}…{% else %}…{% endif %} blocks, and process_var
 * substitutes {{ name }} placeholders. Both passes resolve dotted names through extract, so
 * conditions and variables follow the same lookup rules. The if pass runs first, so placeholders
 * inside dropped branches are removed before substitution and never looked up.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FakeDjolt 
{
  public String renderFile(String _page, Map<String, Object> _data)
  {
    String parsed_text = readFile(_page);
    parsed_text = process_if(parsed_text, _data);
    parsed_text = process_var(parsed_text, _data);
    return parsed_text;
  }
  
  String process_if(String _text, Map<String, Object> _data)
  {
    int prev = 0;
    StringBuffer result = new StringBuffer();
    // Group 1 is the condition, group 2 the then-text and group 4 the optional else-text. DOTALL
    // lets a block span lines, and the lazy quantifiers stop each block at the first following
    // endif.
    Pattern pattern = Pattern.compile("\\{% if(.*?)%\\}(.*?)(\\{% else %\\}(.*?))?\\{% endif %\\}", Pattern.DOTALL | Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(_text);
    while (matcher.find())
    {
      // Copies the text between the previous match and this one unchanged.
      result.append(_text.substring(prev, matcher.start()));
      prev = matcher.end();

      String condition = strip(matcher.group(1));
      String then = matcher.group(2);
      String xelse = matcher.group(4);
      
      if (testCondition(condition, _data))
      {
        if (then != null)
          result.append(then);
      }
      else if (xelse != null)
        result.append(xelse);
    }
    // Appends whatever follows the last match, or the whole text when nothing matched.
    if (prev < _text.length())
      result.append(_text.substring(prev));
    return result.toString();
  }
  
  String process_var(String _text, Map<String, Object> _data)
  {
    int prev = 0;
    StringBuffer result = new StringBuffer();
    Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.DOTALL | Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(_text);
    while (matcher.find())
    {
      result.append(_text.substring(prev, matcher.start()));
      prev = matcher.end();
  
      result.append(extractString(strip(matcher.group(1)), _data));
    }
    if (prev < _text.length())
      result.append(_text.substring(prev));
    return result.toString();
  }

  /**
   * Truthiness rules: null and an empty string are false, and so is a Number whose intValue is
   * zero, so 0.5 counts as false. Any other object counts as true.
   */
  boolean testCondition(String _spec, Map<String, Object> _data)
  {
    Object value = extract(_spec, _data);
    if (value == null)
      return false;
    else if (value instanceof String)
    {
      String s = String.class.cast(value);
      return s.length() > 0;
    }
    else if (value instanceof Number)
    {
      Number i = Number.class.cast(value);
      return i.intValue() != 0;
    }
    else
      return true;
  }
  
  String extractString(String _spec, Map<String, Object> _data)
  {
    // indexOf > 0 means a pipe at position 0 does not count. Everything from the first pipe on is
    // cut, so "name|safe" looks up "name".
    boolean escaped = _spec.indexOf('|') > 0;
    String result = "";
    if (escaped)
      _spec = _spec.replaceAll("\\|.*$", "");
    // Values that are neither String nor Number render as the empty string.
    Object value = extract(_spec, _data);
    if (value != null)
    {
      if (value instanceof String)
      {
        result = value.toString();
      }
      else if (value instanceof Number)
      {
        result = value.toString();
      }
    }
    // A "|..." suffix on the variable disables HTML escaping of the value
    return escaped ? result : StringHelper.u2h(result);
  }
  
  /**
   * Walks the maps for every segment but the last, so "user.name" yields
   * data.get("user").get("name"). A missing or non-map step returns null.
   */
  Object extract(String _spec, Map<String, Object> _data)
  {
    if (_spec == null || _spec.length() == 0)
      return null;
    
    String[] path = _spec.split("[.]");
    Map<String, Object> ptr = _data;
    for (int i = 0 ; i < path.length - 1 ; i++)
    {
      Object step = ptr.get(path[i]);
      if (step == null)
        return null;
      else if (step instanceof Map)
      {
        Map<String, Object> map = (Map<String, Object>)step;
        ptr = map;
      }
      else
        return null;
    }
    return ptr.get(path[path.length - 1]);
  }
  
  /**
   * Every line, including the last, gets a trailing newline. On an IOException the error is
   * printed and the text read so far is returned, possibly empty.
   */
  String readFile(String _page)
  {
    StringBuffer temp = new StringBuffer();
    try (BufferedReader br = new BufferedReader(new FileReader(_page)))
    {
      String line;
      while ((line = br.readLine()) != null)
      {
        temp.append(line);
        temp.append("\n");
      }
    }
    catch (IOException e)
    {
      System.err.println(e);
    }
    return temp.toString();
  }
  
  String strip(String _s)
  {
    // Null passes through unchanged, which matters because group 1 can be absent.
    if (_s == null)
      return _s;
    return _s.replaceAll("^\\s*", "").replaceAll("\\s*$", "");
  }
}
