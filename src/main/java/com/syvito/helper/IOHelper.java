/*
 * File helpers whose text reads all go through one static Delegate. setDelegate must be called
 * before any readFile or readTextFile. The overloads taking a default turn an IOException into
 * that default. The class also maps extensions to content types, joins path pieces with "/", reads
 * whole files into byte arrays and prints directory trees to stderr.
 */
package com.syvito.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOHelper
{
  public static interface Delegate
  {
    String readFile(String _path) throws IOException;
    
    String readTextFile(String _path) throws IOException;
  }
  
  /**
   * One instance is shared by every caller; setDelegate replaces it for all of them.
   */
  private static Delegate delegate;

  public static void setDelegate(Delegate _delegate)
  {
    delegate = _delegate;
  }

  public static String readFile(String _path, String _default)
  {
    try
    {
      return readFile(_path);
    }
    catch (IOException _e)
    {
      return _default;
    }
  }
  
  public static String readFile(String _path)  throws IOException
  {
    return delegate.readFile(_path);
  }
  
  public static String readTextFile(String _path, String _default)
  {
    try
    {
      return readTextFile(_path);
    }
    catch (IOException _e)
    {
      return _default;
    }
  }
  
  public static String readTextFile(String _path)  throws IOException
  {
    return delegate.readTextFile(_path);
  }
  
  public static String contentTypeForFile(String _path)
  {
    // The search covers the whole path, so in "dir.x/file" the extension becomes "x/file" and the
    // fallback type is returned.
    int i = _path.lastIndexOf('.');
    if (i == -1)
      return "application/octets";
    // Lowercasing makes matching case-insensitive, so "photo.JPG" gives image/jpeg.
    String ext = _path.substring(i + 1).toLowerCase();
    if (StringHelper.isSame(ext, "png"))
      return "image/png";
    else if (StringHelper.isSame(ext, "jpg"))
      return "image/jpeg";
    else if (StringHelper.isSame(ext, "jpeg"))
      return "image/jpeg";
    else if (StringHelper.isSame(ext, "gif"))
      return "image/gif";
    else if (StringHelper.isSame(ext, "html"))
      return "text/html";
    else if (StringHelper.isSame(ext, "css"))
      return "text/css";
    else if (StringHelper.isSame(ext, "js"))
      return "text/javascript";
    else if (StringHelper.isSame(ext, "text"))
      return "text/plain";
    else
      return "application/octets";
  }
  
  /**
   * Empty pieces are skipped, so {"a", "", "b"} joins to "a/b".
   */
  public static String join(String[] _pieces)
  {
    return StringHelper.join(_pieces, "/");
  }

  public static String join(String _pieces1, String _pieces2)
  {
    return StringHelper.join(new String[]{_pieces1, _pieces2}, "/");
  }
  
  public static byte[] getBytes(String _path) throws IOException
  {
    return getBytes(new File(_path));
  }
  
  public static byte[] getBytes(File _file) throws IOException
  {
    // The size is taken up front and cast to int. The loop reads until the array is full or the
    // stream ends, and a file that turns out shorter leaves trailing zero bytes.
    int length = (int)_file.length();
    byte[] result = new byte[length];
    
    InputStream input = new FileInputStream(_file);
    int i = 0;
    while (i < length)
    {
      int n = input.read(result, i, length - i);
      if (n < 0)
        break;
      
      i += n;
    }
    input.close();
    return result;
  }
  
  public static void dump(String _path)
  {
    dump(new File(_path), 0);
  }
  
  public static void dump(File _file)
  {
    dump(_file, 0);
  }
  
  public static void dump(File _file, int _indent)
  {
    if (_indent == 0)
      System.err.println("********************");
    if (_file == null)
      return;

    StringBuffer indent = new StringBuffer();
    // The loop runs _indent * 2 times and appends two spaces each time, so depth 1 is indented
    // four spaces.
    for (int i = 0 ; i < _indent * 2 ; i++)
      indent.append("  ");
    StringBuffer line = new StringBuffer();
    line.append(indent);
    line.append(_file.getName());
    line.append(": ");
    if (!_file.exists())
    {
      line.append("GONE");
      System.err.println(line.toString());
    }
    else if (_file.isDirectory())
    {
      System.err.println(line.toString());
      File[] children = _file.listFiles();
      // listFiles can return null, for example on an I/O error, so the check prevents a
      // NullPointerException.
      for (int i = 0 ; children != null && i < children.length ; i++)
        dump(children[i], _indent + 1);
    }
    else
      System.err.println(line.toString());
    if (_indent == 0)
      System.err.println("********************");
  }
}
