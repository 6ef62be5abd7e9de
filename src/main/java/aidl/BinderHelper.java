package aidl;

import android.os.IBinder;

public final class BinderHelper {
    // Null for a null binder, else the F100 proxy on it.
    public static PrinterF100Binder asInterface(IBinder binder) {
        return binder == null ? null : new PrinterF100Proxy(binder);
    }
}
