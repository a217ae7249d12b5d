// Stand-in for the GDT ad SDK (not served): what a loaded ad shows.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();
}
