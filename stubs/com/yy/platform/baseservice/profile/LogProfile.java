// Stand-in for the YY base service SDK (not served): log settings.
package com.yy.platform.baseservice.profile;

public class LogProfile {
}
