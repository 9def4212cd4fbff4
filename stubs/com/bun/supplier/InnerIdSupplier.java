package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's com.bun.supplier.InnerIdSupplier: the vendor supplier interface
 * that com.bun.miitmdid.c.d.a implements.
 */
public interface InnerIdSupplier extends IdSupplier {

    boolean a();

    void a(SupplierListener supplierListener);
}
