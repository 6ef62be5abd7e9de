package provider;

import android.os.IBinder;

// Holds the binder of the generic printer service; PrinterProviderF100 holds the F100 one.
public class PrinterProviderBinder implements PrinterProvider {
    private final IBinder binder;

    public PrinterProviderBinder(IBinder binder) {
        this.binder = binder;
    }

    public IBinder getPrinterBinder() {
        return binder;
    }
}
