/*
 * Tells which printer service this device has and finds its binder. Each lookup is a synchronous
 * call on the service's content provider through the given Context; nothing is cached, so a
 * service that goes away is seen on the next call.
 */
package detector;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import provider.PrinterProvider;
import provider.PrinterProviderBase;
import provider.PrinterProviderBinder;
import provider.PrinterProviderF100;

public final class PrinterDetector {
    public static final String F100_AUTHORITY = "printer.f100";
    public static final String AUTHORITY = "printer";
    // The key under which the provider's Bundle holds the service binder.
    public static final String BINDER = "binder";

    // 1 on the F100 device, 0 on every other model.
    public static int getDeviceType() {
        return "F100".equals(Build.MODEL) ? 1 : 0;
    }

    public static PrinterProviderBase getPrinterF100Provider(Context context) {
        IBinder binder = getBinder(context, F100_AUTHORITY);
        return binder == null ? null : new PrinterProviderF100(binder);
    }

    public static PrinterProvider getPrinterProvider(Context context) {
        IBinder binder = getBinder(context, AUTHORITY);
        return binder == null ? null : new PrinterProviderBinder(binder);
    }

    // Null when no provider answers under the authority or its answer holds no binder.
    private static IBinder getBinder(Context context, String authority) {
        try {
            Bundle bundle = context.getContentResolver().call(Uri.parse("content://" + authority), BINDER, null, null);
            return bundle == null ? null : bundle.getBinder(BINDER);
        } catch (IllegalArgumentException unknownAuthority) {
            return null;
        }
    }
}
