/*
 * Converts loosely between boxed primitives, text, dates and calendars. The isX type tests feed
 * isEmpty and isNumeric, and every numeric getter goes through getDouble0 before narrowing. No
 * conversion throws for an unsupported type; each falls back to a default such as 0, false, empty
 * text, a space or the current time.
 */
package com.evsatro.common.tools.data;

import com.evsatro.common.tools.date.DateFormatString;
import com.evsatro.common.tools.date.DateTools;

public class DataType {

  private DataType() {

  }
    
  public  static boolean isByte(Object data) {

    return (data instanceof Byte);
  }
    
  public  static boolean isShort(Object data) {

    return (data instanceof Short);
  }
    
  public  static boolean isInteger(Object data) {

    return (data instanceof Integer);
  }
    
  public  static boolean isLong(Object data) {

    return (data instanceof Long);
  }
    
  public  static boolean isDouble(Object data) {

    return (data instanceof Double);
  }
    
  public  static boolean isFloat(Object data) {

    return (data instanceof Float);
  }
    
  public  static boolean isChar(Object data) {

    return (data instanceof Character);
  }

  public static boolean isString(Object data) {

    return ((data instanceof String) || (data instanceof StringBuffer) || (data instanceof StringBuilder));
  }

  public static boolean isEmpty(Object data) {

    // Null text, whitespace-only text (the char ' ' included), an empty List and an empty Map
    // count as empty. Any other non-null object, such as 0 or false, does not.
    boolean rst = true;
    if (data != null) {
      if (isString(data) || isChar(data)) {
        if ((data + "").trim().length() != 0) {
          rst = false;
        }
      }
      else if (data instanceof java.util.List) {
        if (((java.util.List) data).size() != 0)
          rst = false;
      }
      else if (data instanceof java.util.Map) {
        if (((java.util.Map) data).size() != 0)
          rst = false;
      }
      else {
        rst = false;
      }
    }
    return rst;
  }

  public static boolean isNumeric(Object data) {

    boolean rst;
      
    rst = false;
    // Character counts as numeric here, so callers that test isChar first give chars their own
    // handling.
    if (isInteger(data) || isShort(data) || isLong(data) || isFloat(data)) {
      rst = true;
    }
    if (rst || isDouble(data) || isByte(data) || isChar(data)) {
      rst = true;
    }
    return rst;
  }

  public static boolean isBoolean(Object data) {

    return (data instanceof Boolean);
  }

  public static boolean isDateTime(Object data) {

    return ((data instanceof java.util.Date) || (data instanceof java.util.Calendar));
  }

  public static double getDouble(Object data) {

    return getDouble0(data);
  }

  private static Double getDouble0(Object data) {

    // Strings are not parsed: "12" yields 0.0 like any unsupported type. Booleans give 1 or 0, a
    // char gives its code ('A' gives 65.0), and dates give epoch milliseconds.
    double rst = 0.0;

    if (data == null) {
      return rst;
    }
    if (isBoolean(data)) {
      rst += (Boolean) data ? 1 : 0;
    }
    else if (isChar(data)) {
      rst += (Character) data;
    }
    else if (isNumeric(data)) {
      // Only boxed numbers reach this branch, because chars were caught above, where parseDouble
      // would fail on a letter.
      rst = Double.parseDouble(data.toString());
    }
    else if (isDateTime(data)) {
      if (data instanceof java.util.Date) {
        rst += ((java.util.Date) data).getTime();
      }
      else {
        rst += ((java.util.Calendar) data).getTimeInMillis();
      }
    }
    return rst;
  }

  public static int getInteger(Object data) {

    // Narrowing truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
    return getDouble0(data).intValue();
  }

  public static short getShort (Object data) {

    return getDouble0(data).shortValue();
  }

  public static long getLong(Object data) {

    return getDouble0(data).longValue();
  }

  public static float getFloat(Object data) {

    return getDouble0(data).floatValue();
  }

  public static byte getByte(Object data) {

    // The value narrows through int, so 300 gives 44 and 128 gives -128.
    return getDouble0(data).byteValue();
  }

  public static boolean getBoolean(Object data) {

    // Empty input returns false before any type test, so blank text never reaches the text match.
    if (isEmpty(data)) {
      return false;
    }
    if (isBoolean(data)) {
      return (Boolean) data;
    }
    if (isChar(data) || isString(data)) {
      // Upper-casing makes the match case-insensitive: "y", "True" and "1" are true, but "yes" is
      // false. Numbers are true only when they are above zero.
      String d = data.toString().toUpperCase();
      return (d.equals("Y") || d.equals("TRUE") || d.equals("1"));
    }
    else if (isNumeric(data)) {
      return (getDouble0(data) > 0);
    }
    return false;
  }

  public static String getString(Object data) {

    if (isEmpty(data)) {
      return "";
    }
    if (isString(data))
      return data.toString();
    if (isBoolean(data))
      return (getBoolean(data) ? "true" : "false");
    if (isDateTime(data)) {
      // Dates and calendars become fourteen digits, year through second, with no separators, in
      // the default time zone.
      java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
      return fmt.format(getDateTime(data));
    }
    return String.valueOf(data);
  }

  public static char getChar(Object data) {

    if (isBoolean(data))
      return getBoolean(data) ? 'Y' : 'N';
    if (isChar(data))
      return (Character) data;
    // Numbers are narrowed to byte before the cast, so 65 gives 'A'.
    if (isNumeric(data))
      return (char) getByte(data);
    String d = getString(data);
    return isEmpty(d) ? ' ' : d.charAt(0);
  }

  public static java.util.Date getDateTime(Object data, DateFormatString type) {

    java.util.Date rst;

    // A Date comes back as the same instance, and numbers are taken as epoch milliseconds.
    if (data instanceof java.util.Date) {
      rst = (java.util.Date) data;
    }
    else if (data instanceof java.util.Calendar) {
      rst = ((java.util.Calendar) data).getTime();
    }
    else if (isNumeric(data)) {
      rst = new java.util.Date(getLong(data));
    }
    else if (isString(data)) {
      String txt = getString(data).trim();
      try {
        java.text.SimpleDateFormat   sdf;
        // Any non-null type is used as the pattern, because isEmpty is false for non-text objects.
        // Otherwise the two preset patterns are tried in order.
        if (!isEmpty(type)) {
          sdf = new java.text.SimpleDateFormat(type.toString());
          rst = sdf.parse(txt);
        }
        else if (DateTools.matchFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss, txt)) {
          sdf = new java.text.SimpleDateFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss.toString());
          rst = sdf.parse(txt);
        }
        else if (DateTools.matchFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss_H, txt)) {
          sdf = new java.text.SimpleDateFormat(DateFormatString.yyyy_MM_dd_HH_mm_ss_H.toString());
          rst = sdf.parse(txt);
        }
        else {
          // Text that matches neither preset, a parse failure, and any unsupported type (null
          // included) all yield the current time instead of an error.
          rst = new java.util.Date();
        }
      }
      catch (Exception e) {
        rst = new java.util.Date();
      }
    }
    else {
      rst = new java.util.Date();
    }
    return rst;
  }

  public static java.util.Date getDateTime(Object data) {

    return getDateTime(data, null);
  }

}
