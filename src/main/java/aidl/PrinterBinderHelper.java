package aidl;

import android.os.IBinder;

public final class PrinterBinderHelper {
    // Null for a null binder, else the generic proxy on it.
    public static PrinterBinder asInterface(IBinder binder) {
        return binder == null ? null : new PrinterProxy(binder);
    }
}
