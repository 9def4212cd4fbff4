package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's com.bun.supplier.SupplierListener. No member of it is called.
 */
public interface SupplierListener {
}
