/*
 * Wraps one value and reads it back as a chosen type. Each getter delegates to the matching
 * DataType conversion, so the wrapper adds no rules of its own.
 */
package com.evsatro.common.tools.data;

import java.util.Date;

public class DataApp {

  private Object data;

  public DataApp(Object data) {

    super();
    this.data = data;
  }

  public int getInt() {

    return DataType.getInteger(data);
  }

  public byte getByte() {

    return DataType.getByte(data);
  }

  public short getShort() {

    return DataType.getShort(data);
  }

  public long getLong() {

    return DataType.getLong(data);
  }

  public double getDouble() {

    return DataType.getDouble(data);
  }

  public float getFloat() {

    return DataType.getFloat(data);
  }

  public String getString() {

    return DataType.getString(data);
  }

  public char getChar() {

    return DataType.getChar(data);
  }

  public boolean getBoolean() {

    return DataType.getBoolean(data);
  }

  /**
   * Parses with no explicit format, so strings fall back to DataType's preset patterns or to the
   * current time.
   */
  public Date getDate() {

    return DataType.getDateTime(data);
  }

  public Object getObject() {

    return data;
  }

  public boolean isEmpty() {

    return DataType.isEmpty(data);
  }

}
