package com.evsatro.common.tools.date;

/**
 * Date patterns; toString gives the SimpleDateFormat pattern.
 */
public enum DateFormatString {

  /** e.g. 2024-01-02 03:04:05 */
  yyyy_MM_dd_HH_mm_ss("yyyy-MM-dd HH:mm:ss"),
  /** e.g. 2024/01/02 03:04:05 */
  yyyy_MM_dd_HH_mm_ss_H("yyyy/MM/dd HH:mm:ss");

  /**
   * The pattern uses SimpleDateFormat syntax, where HH is the 24-hour clock.
   */
  private final String pattern;

  DateFormatString(String pattern) {

    this.pattern = pattern;
  }

  @Override
  public String toString() {

    return pattern;
  }
}
