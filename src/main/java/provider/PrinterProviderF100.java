package provider;

import android.os.IBinder;

// Holds the binder of the F100 printer service.
public class PrinterProviderF100 extends PrinterProviderBinder implements PrinterProviderBase {
    public PrinterProviderF100(IBinder binder) {
        super(binder);
    }
}
