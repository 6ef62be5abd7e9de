package aidl;

import android.os.IBinder;

// Client side of the F100 printer service: PrinterProxy's transactions under the F100 token.
public class PrinterF100Proxy extends PrinterProxy implements PrinterF100Binder {
    public PrinterF100Proxy(IBinder remote) {
        super(remote, "com.ftpos.apiservice.aidl.printer.IPrinterF100");
    }
}
