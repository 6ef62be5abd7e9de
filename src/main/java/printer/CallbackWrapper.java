/*
 * The binder that registerListener hands the printer service: the service calls it back with its
 * own interface token, and the wrapper passes that on to the PrintCallback's onError.
 */
package printer;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import listener.PrintCallback;

public class CallbackWrapper extends Binder {
    public static final int ON_ERROR = FIRST_CALL_TRANSACTION;

    private final PrintCallback printCallback;
    // 1 when registered with the F100 service, 0 with the generic one.
    private final int type;

    public CallbackWrapper(PrintCallback printCallback, int type) {
        this.printCallback = printCallback;
        this.type = type;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != ON_ERROR) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(type == 1 ? "com.ftpos.apiservice.aidl.printer.IPrinterF100" :
                "com.ftpos.apiservice.aidl.printer.IPrinter");
        printCallback.onError();
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
