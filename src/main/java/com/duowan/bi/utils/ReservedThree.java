package com.duowan.bi.utils;

/**
 * Declares no fields or methods; it exists only as an empty type.
 */
public class ReservedThree{
}
