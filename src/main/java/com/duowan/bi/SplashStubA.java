/*
 * Empty class SplashStubA in the app package, with no members or behavior.
 */
package com.duowan.bi;

public class SplashStubA {
}
