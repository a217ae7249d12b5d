/*
 * Hand-rolled enumeration of two gender constants, each with an int code and a name. Either can be
 * looked up through a linear scan over a static table.
 */
package com.duowan.bi.wup.ZB;

public final class EGender {
  /**
   * This table must stay declared above the constants, because they register themselves here
   * during class initialization. Its length must equal the number of constants.
   */
  private static EGender[] __values = new EGender[2];

  private String name = new String();

  public static final int _EG_MALE = 1;
  public static final int _EG_FEMALE = 2;

  public static final EGender EG_MALE = new EGender(0, _EG_MALE, "EG_MALE");
  public static final EGender EG_FEMALE = new EGender(1, _EG_FEMALE, "EG_FEMALE");

  public String toString() {
    return name;
  }

  public int value() {
    return __value;
  }

  /**
   * Example: convert(2) returns EG_FEMALE, and any code other than 1 or 2 returns null.
   */
  public static EGender convert(int value) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].value() == value)
        return __values[i];
    }
    return null;
  }

  public static EGender convert(String name) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].toString().equals(name))
        return __values[i];
    }
    return null;
  }

  private EGender(int index, int value, String name) {
    this.name = name;
    this.__value = value;
    __values[index] = this;
  }

  private int __value;
}
