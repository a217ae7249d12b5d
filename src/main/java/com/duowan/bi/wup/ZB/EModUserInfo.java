/*
 * Gives a fixed set of 13 user-info kinds, each with an array slot, an int code and a name, much
 * like an enum. Each constructor call stores its instance in __values at its index. The two
 * convert methods scan that array linearly, matching either the code or the name, and return null
 * when nothing matches. Codes here equal the index plus one, from 1 to 13.
 */
package com.duowan.bi.wup.ZB;

public final class EModUserInfo {
  /**
   * Every slot must be filled, since both convert methods dereference each entry without a null
   * check. This array has to be declared before the instances so that it exists when static
   * initialization runs their constructors.
   */
  private static EModUserInfo[] __values = new EModUserInfo[13];

  /**
   * The constructor always overwrites this initial value.
   */
  private String name = new String();

  public static final int _E_USER_QQ = 1;

  public static final int _E_USER_PHONE = 2;

  public static final int _E_USER_BIRTH = 3;

  public static final int _E_USER_REMARK = 4;

  public static final int _E_USER_PIC = 5;

  public static final int _E_USER_REGISTER = 6;

  public static final int _E_USER_FOLLOW = 7;

  public static final int _E_USER_NICKNAME = 8;

  public static final int _E_USER_GENDER = 9;

  public static final int _E_USER_ICON = 10;

  public static final int _E_USER_LOCATION = 11;

  public static final int _E_USER_INFO = 12;

  public static final int _E_USER_NEW_REGISTER = 13;

  /**
   * QQ号码
   */
  public static final EModUserInfo E_USER_QQ = new EModUserInfo(0, _E_USER_QQ, "E_USER_QQ");

  /**
   * 手机
   */
  public static final EModUserInfo E_USER_PHONE = new EModUserInfo(1, _E_USER_PHONE, "E_USER_PHONE");

  /**
   * 生日
   */
  public static final EModUserInfo E_USER_BIRTH = new EModUserInfo(2, _E_USER_BIRTH, "E_USER_BIRTH");

  /**
   * 个性签名
   */
  public static final EModUserInfo E_USER_REMARK = new EModUserInfo(3, _E_USER_REMARK, "E_USER_REMARK");

  /**
   * 相片列表
   */
  public static final EModUserInfo E_USER_PIC = new EModUserInfo(4, _E_USER_PIC, "E_USER_PIC");

  /**
   * 注册时间
   */
  public static final EModUserInfo E_USER_REGISTER = new EModUserInfo(5, _E_USER_REGISTER, "E_USER_REGISTER");

  /**
   * 粉丝
   */
  public static final EModUserInfo E_USER_FOLLOW = new EModUserInfo(6, _E_USER_FOLLOW, "E_USER_FOLLOW");

  /**
   * 昵称
   */
  public static final EModUserInfo E_USER_NICKNAME = new EModUserInfo(7, _E_USER_NICKNAME, "E_USER_NICKNAME");

  /**
   * 性别
   */
  public static final EModUserInfo E_USER_GENDER = new EModUserInfo(8, _E_USER_GENDER, "E_USER_GENDER");

  /**
   * 头像
   */
  public static final EModUserInfo E_USER_ICON = new EModUserInfo(9, _E_USER_ICON, "E_USER_ICON");

  /**
   * 地址
   */
  public static final EModUserInfo E_USER_LOCATION = new EModUserInfo(10, _E_USER_LOCATION, "E_USER_LOCATION");

  /**
   * 基本信息
   */
  public static final EModUserInfo E_USER_INFO = new EModUserInfo(11, _E_USER_INFO, "E_USER_INFO");

  /**
   * 注册日期
   */
  public static final EModUserInfo E_USER_NEW_REGISTER = new EModUserInfo(12, _E_USER_NEW_REGISTER, "E_USER_NEW_REGISTER");

  public String toString() {
    return name;
  }

  public int value() {
    return __value;
  }

  /**
   * For example, convert(5) returns E_USER_PIC from index 4, while convert(0) or convert(14)
   * returns null.
   */
  public static EModUserInfo convert(int value) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].value() == value)
        return __values[i];
    }
    return null;
  }

  /**
   * The match is exact and case-sensitive, so "e_user_qq" returns null, and so does a null name.
   */
  public static EModUserInfo convert(String name) {
    for (int i = 0; i < __values.length; i++) {
      if (__values[i].toString().equals(name))
        return __values[i];
    }
    return null;
  }

  /**
   * The index chooses the slot and is separate from the code, so two instances given the same
   * index would leave one of them unreachable.
   */
  private EModUserInfo(int index, int value, String name) {
    this.name = name;
    this.__value = value;
    __values[index] = this;
  }

  private int __value;
}
