/*
 * Implements InnerIdSupplier entirely through native methods, so every interface result, from the
 * ID getters to isSupported and shutDown, comes from native code. The Java side only holds the
 * constructor's Context, a listener, a flag starting false and three strings starting empty.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a implements InnerIdSupplier {

    private Context a;

    private SupplierListener f;

    private boolean e = false;

    private String b = "";
    private String c = "";
    private String d = "";


    public a(Context context){
        this.a = context;
    }

    static native Context access$2000(a p0);

    static native String access$2600(a p0, String p1);

    static native void access$3300(a p0);

    private native void b();

    @Override
    public native String getAAID();

    @Override
    public native boolean a();

    @Override
    public native void a(SupplierListener supplierListener);

    @Override
    public native boolean isSupported();

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    @Override
    public native void shutDown();

    @Override
    public native String getUDID();
}
