package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's com.bun.supplier.IdSupplier: the device identifiers a
 * supplier reports.
 */
public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupported();

    String getUDID();

    void shutDown();
}
