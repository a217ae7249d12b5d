/*
 * Declares an empty class with no fields or methods.
 */
package com.duowan.bi.wxpay.stub;

public class PayStub {
}
