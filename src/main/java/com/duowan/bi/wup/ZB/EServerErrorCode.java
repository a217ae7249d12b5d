/*
 * Enumeration of three negative server error codes, each with an int value and a name. A constant
 * can be resolved from either by scanning a static table of the constants.
 */
package com.duowan.bi.wup.ZB;

public final class EServerErrorCode {
  /**
   * Declared before the constants so it exists when their constructors fill it. Its size of 3 must
   * grow with any new constant, or class initialization fails on the array store.
   */
  private static EServerErrorCode[] __values = new EServerErrorCode[3];

  private String name = new String();

  public static final int _E_ERROR_CODE_NOT_EXIST = -1;
  public static final int _E_ERROR_CODE_MOMENT_DELETE = -2;
  public static final int _E_ERROR_CODE_COMMENT_DELETE = -3;

  public static final EServerErrorCode E_ERROR_CODE_NOT_EXIST = new EServerErrorCode(0, _E_ERROR_CODE_NOT_EXIST, "E_ERROR_CODE_NOT_EXIST");
  public static final EServerErrorCode E_ERROR_CODE_MOMENT_DELETE = new EServerErrorCode(1, _E_ERROR_CODE_MOMENT_DELETE, "E_ERROR_CODE_MOMENT_DELETE");
  public static final EServerErrorCode E_ERROR_CODE_COMMENT_DELETE = new EServerErrorCode(2, _E_ERROR_CODE_COMMENT_DELETE, "E_ERROR_CODE_COMMENT_DELETE");

  public String toString() {
    return name;
  }

  public int value() {
    return __value;
  }

  /**
   * Example: convert(-2) yields E_ERROR_CODE_MOMENT_DELETE, while 0 or any positive value yields
   * null, so callers must handle a null result.
   */
  public static EServerErrorCode convert(int value) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].value() == value)
        return __values[i];
    }
    return null;
  }

  /**
   * Matching is exact and case-sensitive through equals, and a null name matches nothing and
   * returns null.
   */
  public static EServerErrorCode convert(String name) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].toString().equals(name))
        return __values[i];
    }
    return null;
  }

  /**
   * index fixes the table slot and is separate from value, so the order in the table does not
   * depend on the code numbers.
   */
  private EServerErrorCode(int index, int value, String name) {
    this.name = name;
    this.__value = value;
    __values[index] = this;
  }

  private int __value;
}
