// Stand-in for the MSA OAID SDK (not served): hears whether an advertising id is available.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
