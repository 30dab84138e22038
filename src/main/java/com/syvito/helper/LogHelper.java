/*
 * Writes log lines to stderr prefixed "level: ClassName: message". debug and stacktrace print only
 * while DEBUG is set, and their varargs forms also need _force. info and warn always print, while
 * error's varargs form depends only on _force. Every path ends in _loga, which prints one line per
 * value and then the stack trace of the first Exception among the values.
 */
package com.syvito.helper;

public class LogHelper
{
  public static boolean DEBUG =
      true
      ;

  public static void marker(boolean _force)
  {
    if (_force)
      System.err.println("========================================");
  }
    
  public static void debug(Object _js, String _message)
  {
    if (DEBUG)
      _log("debug", _js, _message);
  }

  public static void debug(boolean _force, Object _js, String _message, Object ... _objects)
  {
    if (!_force || !DEBUG)
      return;
    _loga("debug", _js, _message, _objects);
  }

  public static void stacktrace(Object _js, String _message)
  {
    if (DEBUG)
    {
      _log("debug", _js, _message);
      Thread.dumpStack();
    }
  }

  public static void stacktrace(boolean _force, Object _js, String _message, Object ... _objects)
  {
    if (_force && DEBUG)
    {
      _loga("debug", _js, _message, _objects);
      Thread.dumpStack();
    }
  }

  public static void info(Object _js, String _message)
  {
    _log("info", _js, _message);
  }

  public static void warn(Object _js, String _message)
  {
    _log("warn", _js, _message);
  }

  public static void warn(Object _js, String _message, Throwable _e)
  {
    _log("warn", _js, _message, _e);
  }

  public static void error(Object _js, String _message)
  {
    _log("error", _js, _message);
  }

  public static void error(Object _js, String _message, Throwable _e)
  {
    _log("error", _js, _message, _e);
  }

  public static void error(boolean _force, Object _js, String _message, Object ... _objects)
  {
    if (_force)
      _loga("error", _js, _message, _objects);
  }
  
  private static void _log(String _level, Object _js, Object ... _values)
  {
    // With no message, each value becomes its own line after the prefix, so warn(js, "x", e)
    // prints "warn: Cls: x", then a line for e, then e's trace when e is an Exception.
    _loga(_level, _js, null, _values);
  }

  private static void _loga(String _level, Object _js, String _message, Object [] _values)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(_level);
    if (_js != null)
    {
      // A Class object passed as _js adds no name, since its class would always be
      // java.lang.Class.
      if (_js.getClass() != Class.class)
      {
        buffer.append(": ");
        buffer.append(_js.getClass().getName());
      }
    }
    if (_message != null)
    {
      buffer.append(": ");
      buffer.append(_message);
    }
    String prefix = buffer.toString();
    buffer.setLength(0);
    if (_values.length == 0)
      System.err.println(prefix);
    else
    {
      for (int i = 0 ; i < _values.length ; i++)
      {
        // A String ending in "=" is printed together with the next value. For example
        // ("_fieldName=", "id") gives "prefix: _fieldName=id", and ++i consumes the partner.
        if (i < _values.length - 1 && _values[i] instanceof String && StringHelper.endsWith((String)_values[i], "="))
        {
          System.err.println(prefix + ": " + _values[i] + _values[++i]);
          continue;
        }
        System.err.println(prefix + ": " + _values[i]);
      }
    }
    // Only Exception instances print a trace, so an Error passed as a value prints just its
    // toString line.
    for (int i = 0 ; i < _values.length ; i++)
    {
      if (_values[i] instanceof Exception)
      {
        Exception e = (Exception)_values[i];
        e.printStackTrace();
        break;
      }
    }
  }
}
