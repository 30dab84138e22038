/*
 * Lenient parsing to int and double that returns a default on null, empty or malformed input. It
 * also formats distances given in meters and durations given in seconds for display. A fast atan2
 * approximation and angle normalization round it out. The static DEBUG_DISTANCE switch makes every
 * distance formatter return the raw "Nm" value.
 */
package com.syvito.helper;

public class NumberHelper
{
  public static int parseInt(String _value)
  {
    return parseInt(_value, 0);
  }
  
  public static int parseInt(String _value, int _default)
  {
    try
    {
      // nulled turns "" into null. Integer.parseInt does not trim, so " 5" yields the default.
      String value = StringHelper.nulled(_value);
      if (value == null)
        return _default;
  
      return Integer.parseInt(value);
    }
    catch (Exception e)
    {
      return _default;
    }
  }
  
  /**
   * The boxed default lets callers pass null to detect a failed parse.
   */
  public static Integer parseInt(String _value, Integer _default)
  {
    try
    {
      String value = StringHelper.nulled(_value);
      if (value == null)
        return _default;
  
      return Integer.valueOf(value);
    }
    catch (Exception e)
    {
      return _default;
    }
  }

  public static double parseDouble(String _value)
  {
    return parseDouble(_value, 0);
  }
  
  public static double parseDouble(String _value, double _default)
  {
    try
    {
      String value = StringHelper.nulled(_value);
      if (value == null)
        return _default;
  
      return Double.parseDouble(value);
    }
    catch (Exception e)
    {
      return _default;
    }
  }
  
  public static Double parseDouble(String _value, Double _default)
  {
    try
    {
      String value = StringHelper.nulled(_value);
      if (value == null)
        return _default;
  
      return Double.valueOf(value);
    }
    catch (Exception e)
    {
      return _default;
    }
  }
  
  public static String distanceAsMetric(double _distance)
  {
    if (DEBUG_DISTANCE)
      return (int)_distance + "m";
    // tenths counts whole hundreds of meters: 2345 gives 23, so ten=2 and tenths=3, which yields
    // "2.3km". From 10000 only whole kilometers show, so 12345 gives "12km". Below 10 the result
    // is "there".
    int tenths = (int)(_distance / 100);
    int ten = tenths / 10;
    tenths = tenths % 10;
    return _distance < 0 ? "" : (_distance < 10 ? "there" : (_distance < 10000 ? ten + "." + tenths + "km" : ten + "km"));
  }
  
  public static String distanceAsImperial(double _distance)
  {
    if (DEBUG_DISTANCE)
      return (int)_distance + "m";
    // After scaling by 0.62137 the same hundreds arithmetic applies: 5000 becomes 3106.85, so the
    // count is 31 and the result "3.1mi".
    _distance = _distance * 0.62137;
    int tenths = (int)(_distance / 100);
    int ten = tenths / 10;
    tenths = tenths % 10;
    return _distance < 0 ? "[" + _distance + "]" : (_distance < 10 ? "there" : (_distance < 10000 ? ten + "." + tenths + "mi" : ten + "mi"));
  }

  static boolean DEBUG_DISTANCE = false;
  
  public static String formatTransitDistanceMetric(double _distance)
  {
    if (DEBUG_DISTANCE)
      return (int)_distance + "m";
    // For example 850 gives "850m", 2345 gives "2.3km" after rounding, and 12345 gives "12km".
    // String.format uses the default locale, so the decimal mark can be a comma.
    return _distance < 0 ? "" : (
        _distance < 1000 ? String.format("%dm", (int)_distance) :
        _distance < 10000 ? String.format("%.1fkm", _distance / 1000.0) :
        String.format("%dkm", (int)(_distance / 1000.0)));
  }
  
  public static String formatTransitDistanceImperial(double _distance)
  {
    if (DEBUG_DISTANCE)
      return (int)_distance + "m";
    // Meters become truncated feet: 200 m is 656 ft and prints "656ft", while 500 m is 1640 ft,
    // about 0.31 mi, and prints "0.3mi".
    int feet = (int)(_distance * 3.2808399);
    double miles = feet / 5280.0;
    return feet < 0 ? "" : (
        feet < 1000 ? String.format("%dft", feet) :
        miles < 10 ? String.format("%.1fmi", miles) :
        String.format("%dmi", (int)miles));
  }
  
  public static String formatTransitTime(int _seconds)
  {
    if (_seconds < 60)
      return "1 min";
    // Rounds to the nearest minute: 89 s gives 1 and 90 s gives 2. Anything under 60 s is already
    // reported as "1 min".
    int minutes = (_seconds + 30) / 60;
    if (minutes < 60)
      return "" + minutes + " min";
    int hours = minutes / 60;
    // Minutes are not zero-padded, so 3725 s becomes 62 minutes and prints "1h2".
    if (hours < 24)
      return hours + "h" + (minutes % 60);
    // For example 90000 s is 1500 minutes, which is 25 hours and prints "1d 1h".
    int days = hours / 24;
    int h = hours % 24;
    if (h == 0)
      return days + "d";
    return days + "d " + h + "h";
  }
  
  public static double atan2(double y, double x)
  {
    // Fast approximation of Math.atan2
    double absY = Math.abs(y);
    double angle;
    // The angle is linear in r, which runs from 1 to -1 across each half-plane. (1,0) gives 0,
    // (0,1) gives π/2 and (-1,0) gives π, while x and y both zero give NaN.
    if (x >= 0)
    {
      double r = (x - absY) / (x + absY);
      angle = Math.PI / 4 - Math.PI / 4 * r;
    }
    else
    {
      double r = (x + absY) / (absY - x);
      angle = 3 * Math.PI / 4 - Math.PI / 4 * r;
    }
    return y < 0 ? -angle : angle;
  }
  
  public static float normalize360(float _angle)
  {
    // Wraps any finite angle into [0, 360): -30 becomes 330 and 725 becomes 5.
    while (_angle < 0)
      _angle += 360;
    while (_angle >= 360)
      _angle -= 360;
    return _angle;
  }
}
