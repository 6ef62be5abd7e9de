/*
 * Stand-in for the device's printer service, for the tests and the example only: the real service
 * is part of the device. It answers the client's transactions under one interface token on a plain
 * printer model (started or stopped, density, paper log) and is found by PrinterDetector through a
 * content provider registered with Robolectric under the service's authority.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import aidl.PrinterProxy;
import detector.PrinterDetector;
import printer.CallbackWrapper;

public class StubPrinterService extends Binder {
    public final String token;
    public boolean started;
    public int density;
    public final List<String> paper = new ArrayList<>();
    public final List<IBinder> listeners = new ArrayList<>();

    public StubPrinterService(String token) {
        this.token = token;
    }

    // Registers both services with the host, as a device does; returns {F100, generic}.
    public static StubPrinterService[] install() {
        return new StubPrinterService[] {
                install(PrinterDetector.F100_AUTHORITY, "com.ftpos.apiservice.aidl.printer.IPrinterF100"),
                install(PrinterDetector.AUTHORITY, "com.ftpos.apiservice.aidl.printer.IPrinter")};
    }

    static StubPrinterService install(String authority, String token) {
        StubPrinterService service = new StubPrinterService(token);
        ShadowContentResolver.registerProviderInternal(authority, new Provider(service));
        return service;
    }

    // Takes the service away from the host.
    public static void uninstall() {
        ShadowContentResolver.registerProviderInternal(PrinterDetector.F100_AUTHORITY, null);
        ShadowContentResolver.registerProviderInternal(PrinterDetector.AUTHORITY, null);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 13 && (code < 1 || code > PrinterProxy.CUT_PAPER)) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(token);
        int result = 0;
        switch (code) {
            case 1: started = true; break;
            case 2: started = false; break;
            case 3: result = print("test page"); break;
            case 13: listeners.add(data.readStrongBinder()); break;
            case PrinterProxy.PRINT_TEXT: print("text " + data.readString()); break;
            case PrinterProxy.PRINT_BITMAP:
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                print("bitmap size " + (bundle == null ? null : bundle.getInt("size")));
                break;
            case PrinterProxy.SET_DENSITY: density = data.readInt(); break;
            case PrinterProxy.FEED_PAPER: print("feed"); break;
            case PrinterProxy.CUT_PAPER: print("cut"); break;
        }
        reply.writeNoException();
        if (code <= 3) {
            reply.writeInt(result);
        }
        return true;
    }

    // Puts the entry on paper while started; otherwise tells each listener and returns -1.
    private int print(String entry) throws RemoteException {
        if (started) {
            paper.add(entry);
            return 0;
        }
        for (IBinder listener : listeners) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(token);
                listener.transact(CallbackWrapper.ON_ERROR, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return token + (started ? " started" : " stopped") + ", density " + density + ", paper " + paper;
    }

    // Hands the service binder back to PrinterDetector's call.
    static class Provider extends ContentProvider {
        private final IBinder binder;

        Provider(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            bundle.putBinder(PrinterDetector.BINDER, binder);
            return bundle;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
