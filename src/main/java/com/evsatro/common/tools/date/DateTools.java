package com.evsatro.common.tools.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class DateTools {

  /**
   * The class holds static helpers only and is never instantiated.
   */
  private DateTools() {

  }

  /**
   * True when the whole text is a valid date in that pattern: "2024-02-30 10:00:00" or
   * "2024-01-02" do not match yyyy_MM_dd_HH_mm_ss.
   */
  public static boolean matchFormat(DateFormatString format, String text) {

    if (format == null || text == null) {
      return false;
    }
    // A new formatter is made per call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat(format.toString());
    sdf.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    // The parse must consume the whole text, so trailing characters such as "Z" give false.
    return sdf.parse(text, pos) != null && pos.getIndex() == text.length();
  }
}
