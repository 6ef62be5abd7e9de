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

    public void printText(String text) throws RemoteException {
        Parcel data = obtain();
        data.writeString(text);
        transact(PRINT_TEXT, data);
    }

    public void printBitmap(Bundle bundle) throws RemoteException {
        Parcel data = obtain();
        // AIDL form of a Parcelable argument: 1 and the bundle, or 0 for null.
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        transact(PRINT_BITMAP, data);
    }

    public void setDensity(int density) throws RemoteException {
        Parcel data = obtain();
        data.writeInt(density);
        transact(SET_DENSITY, data);
    }

    public void feedPaper() throws RemoteException {
        transact(FEED_PAPER, obtain());
    }

    public void cutPaper() throws RemoteException {
        transact(CUT_PAPER, obtain());
    }

    private Parcel obtain() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    private void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
