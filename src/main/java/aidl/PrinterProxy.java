/*
 * Client side of the generic printer service: each typed method writes the interface token and
 * its argument, makes a synchronous transaction on remote and reads the exception header of the
 * reply. PrinterF100Proxy reuses it with the F100 token.
 */
package aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class PrinterProxy implements PrinterBinder {
    public static final int PRINT_TEXT = 4;
    public static final int PRINT_BITMAP = 5;
    public static final int SET_DENSITY = 6;
    public static final int FEED_PAPER = 7;
    public static final int CUT_PAPER = 8;

    public IBinder remote;
    private final String descriptor;

    public PrinterProxy(IBinder remote) {
        this(remote, "com.ftpos.apiservice.aidl.printer.IPrinter");
    }

    PrinterProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public void printText(String str) throws RemoteException {
        Parcel obtain = obtain();
        obtain.writeString(str);
        transact(PRINT_TEXT, obtain);
    }

    public void printBitmap(Bundle bundle) throws RemoteException {
        Parcel obtain = obtain();
        // AIDL form of a Parcelable argument: 1 and the bundle, or 0 for null.
        if (bundle != null) {
            obtain.writeInt(1);
            bundle.writeToParcel(obtain, 0);
        } else {
            obtain.writeInt(0);
        }
        transact(PRINT_BITMAP, obtain);
    }

    public void setDensity(int i) throws RemoteException {
        Parcel obtain = obtain();
        obtain.writeInt(i);
        transact(SET_DENSITY, obtain);
    }

    public void feedPaper() throws RemoteException {
        transact(FEED_PAPER, obtain());
    }

    public void cutPaper() throws RemoteException {
        transact(CUT_PAPER, obtain());
    }

    private Parcel obtain() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    private void transact(int code, Parcel obtain) throws RemoteException {
        Parcel obtain2 = Parcel.obtain();
        try {
            remote.transact(code, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
