/*
 * Reads a public field by name through reflection and returns its string form, falling back to the
 * default when the field is missing, inaccessible, null or empty, and logging the lookup failures
 * through a forced LogHelper.debug.
 */
package com.syvito.helper;

import java.lang.reflect.Field;

public class FieldHelper
{
  public static String getString(Object _object, String _fieldName, String _defaultValue)
  {
    try
    {
      Class<?> c = _object.getClass();
      Field f = c.getField(_fieldName);
      Object value = f.get(_object);
      return StringHelper.unnulled(value, _defaultValue);
    }
    catch (NoSuchFieldException e)
    {
      LogHelper.debug(true, null, "FieldHelper.getString", "_object=", _object, "_fieldName=", _fieldName, e);
      return _defaultValue;
    }
    catch (IllegalAccessException e)
    {
      LogHelper.debug(true, null, "FieldHelper.getString", "_object=", _object, "_fieldName=", _fieldName, e);
      return _defaultValue;
    }
  }
}
