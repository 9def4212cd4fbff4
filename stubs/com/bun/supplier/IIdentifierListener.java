package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's com.bun.supplier.IIdentifierListener: receives the result of
 * MdidSdkHelper.InitSdk.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
