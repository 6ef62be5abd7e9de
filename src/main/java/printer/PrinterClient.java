/*
 * Drives a device printer service over Android binder through one shared client that is bound to
 * the first Context it is given. Every operation first asks PrinterDetector for the device type,
 * fetches the matching provider, turns its binder into a proxy, and then either calls a typed
 * proxy method or writes a raw transaction by hand with the matching interface token. Nothing is
 * cached between calls: the provider and proxy are looked up again each time, so a service that
 * goes away just makes later calls do nothing. RemoteException is printed and swallowed
 * everywhere, so callers get no result or error except through the onError of registerListener.
 */
package printer;

import tasks.InitRunnable;

import callback.InitCallback;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import listener.PrintCallback;

import provider.PrinterProvider;
import provider.PrinterProviderBase;
import provider.PrinterProviderBinder;
import provider.PrinterProviderF100;

import aidl.BinderHelper;
import aidl.PrinterBinder;
import aidl.PrinterBinderHelper;
import aidl.PrinterF100Binder;
import aidl.PrinterF100Proxy;
import aidl.PrinterProxy;

import detector.PrinterDetector;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import initializer.Initializer;
import initializer.NamedThreadFactory;

/**
 * As an Initializer, create schedules background setup; the printing methods can be called
 * directly once getInstance has returned non-null.
 */
public final class PrinterClient implements Initializer {
    /**
     * Written only inside the class-locked block of getInstance; once set it is never cleared,
     * even when a later availability check fails.
     */
    public static PrinterClient instance;
    /**
     * Taken from the Context of the first successful getInstance call; later calls with other
     * Contexts keep this one. Every provider lookup in the methods below uses it.
     */
    public Context context;

    // Returns null when no printer service is available for this device type.
    public static PrinterClient getInstance(Context context) {
        // Locking on the class object makes the availability check and the lazy creation one step,
        // so two threads cannot both see null and build two instances.
        synchronized (PrinterClient.class) {
            // Availability is checked on every call, not only the first: an instance that already
            // exists is still withheld while the provider for the current device type is missing.
            boolean isReady = (PrinterDetector.getDeviceType() == 1) ?
                    PrinterDetector.getPrinterF100Provider(context) != null :
                    PrinterDetector.getPrinterProvider(context) != null;
            if (isReady) {
                if (instance == null) {
                    instance = new PrinterClient();
                    instance.context = context;
                }
                return instance;
            }
            return null;
        }
    }

    @Override
    public void create(InitCallback callback) {
        // Core size 0, maximum 1 and an unbounded queue give at most one worker thread; further
        // tasks wait in the queue instead of being rejected.
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
                        new NamedThreadFactory("EmojiCompatInitializer"));
        // Letting core threads time out means the single worker ends after 15 idle seconds, so the
        // pool keeps no thread once setup has run and needs no shutdown call for that.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The runnable receives this client, the callback, the executor itself and the constant 6;
        // how they are used is up to InitRunnable.
        threadPoolExecutor.execute(new InitRunnable(this, callback, threadPoolExecutor, 6));
    }

    /**
     * Hands the callback to the service inside a binder object, so the service can call back into
     * this process; the call itself returns nothing.
     */
    public void registerListener(PrintCallback printCallback) {
        // Device type 1 talks to the F100 printer service, every other type to the generic one.
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(context);
                // A missing provider or proxy is reported through onError and ends registration; a
                // RemoteException later on is only printed, and the callback hears nothing then.
                if (provider == null) {
                    printCallback.onError();
                    return;
                }
                // The cast relies on the detector returning a PrinterProviderF100 for device type
                // 1; any other subtype would throw ClassCastException, which the catch below does
                // not handle.
                PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                if (proxy == null) {
                    printCallback.onError();
                    return;
                }
                // The second argument is 1 on this path and 0 on the generic path below, so the
                // wrapper is told which service it is registered with.
                CallbackWrapper callbackWrapper = new CallbackWrapper(printCallback,1);
                PrinterF100Proxy printerProxy = (PrinterF100Proxy) proxy;
                // Parcels come from a shared pool; the finally block recycles both even when
                // transact or readException throws, so neither is lost from the pool.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token has to be written before any argument, because an AIDL
                    // stub checks it before reading the callback binder.
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinterF100");
                    data.writeStrongBinder(callbackWrapper);
                    // Flag 0 makes this a synchronous call that blocks the calling thread until
                    // the service replies.
                    printerProxy.remote.transact(13, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply; a
                    // RemoteException lands in the catch below, while other kinds reach the
                    // caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps the generic path below from also running on device type 1.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(context);
            if (provider == null) {
                printCallback.onError();
                return;
            }
            PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
            if (proxy == null) {
                printCallback.onError();
                return;
            }
            // Same steps as the F100 branch, with the generic token and wrapper flag 0.
            CallbackWrapper callbackWrapper = new CallbackWrapper(printCallback,0);
            PrinterProxy printerProxy = (PrinterProxy) proxy;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinter");
                data.writeStrongBinder(callbackWrapper);
                printerProxy.remote.transact(13, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    public void printText(String text) {
        if (PrinterDetector.getDeviceType() == 1) {
            // Text that is null or longer than 2047 characters is dropped without any signal: a
            // 2047-character string is sent, a 2048-character one returns at once.
            if (text != null && text.length() <= 2047) {
                try {
                    PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(context);
                    if (provider != null) {
                        PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                        if (proxy != null) {
                            ((PrinterF100Proxy) proxy).printText(text);
                        }
                    }
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
            // Returning here keeps the generic path from running as well; the same length rule is
            // repeated there.
            return;
        }

        // Same null and 2047-character rule as on the F100 path, so both services see the same
        // limit.
        if (text != null && text.length() <= 2047) {
            try {
                PrinterProvider provider = PrinterDetector.getPrinterProvider(context);
                if (provider != null) {
                    PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                    if (proxy != null) {
                        ((PrinterProxy) proxy).printText(text);
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    public void printBitmap(Bundle bundle) {
        // The size check comes before the device-type split, so it covers both services: 380 is
        // sent, 381 is dropped silently. A bundle with no "size" key reads as 0 and passes; a null
        // bundle throws NullPointerException here.
        if (bundle.getInt("size") <= 380) {

            if (PrinterDetector.getDeviceType() == 1) {
                try {
                    PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(context);
                    if (provider != null) {
                        PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                        if (proxy != null) {
                            ((PrinterF100Proxy) proxy).printBitmap(bundle);
                        }
                    }
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
                // Without this return, device type 1 would also send the bitmap to the generic
                // service.
                return;
            }

            try {
                PrinterProvider provider = PrinterDetector.getPrinterProvider(context);
                if (provider != null) {
                    PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                    if (proxy != null) {
                        ((PrinterProxy) proxy).printBitmap(bundle);
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * The density value is passed on unchecked; any range rule is up to the service.
     */
    public void setDensity(int density) {
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        ((PrinterF100Proxy) proxy).setDensity(density);
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    ((PrinterProxy) proxy).setDensity(density);
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Unlike the raw transactions further down, this goes through typed proxy methods, so building
     * and recycling parcels happens inside the proxy classes.
     */
    public void feedPaper() {
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(this.context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        ((PrinterF100Proxy) proxy).feedPaper();
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps device type 1 from also feeding paper through the generic
            // service.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(this.context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    ((PrinterProxy) proxy).feedPaper();
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Same shape as feedPaper: nothing confirms the cut to the caller, and a missing service makes
     * the call do nothing.
     */
    public void cutPaper() {
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(this.context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        ((PrinterF100Proxy) proxy).cutPaper();
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps device type 1 from also cutting through the generic service.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(this.context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    ((PrinterProxy) proxy).cutPaper();
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    // Raw binder call: transaction 2 without arguments, the returned int is ignored.
    public void stopPrinting() {
        // Unlike registerListener, a missing provider or proxy just ends the call with no report.
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(this.context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        PrinterF100Proxy printerProxy = (PrinterF100Proxy) proxy;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinterF100");
                            // Written by hand with no arguments after the token; the reply still
                            // has to be read in order.
                            printerProxy.remote.transact(2, data, reply, 0);
                            // The reply holds an exception header first and then the int result,
                            // so readException must come before readInt.
                            reply.readException();
                            reply.readInt();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps the generic transaction below from also being sent on device
            // type 1.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(this.context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    PrinterProxy printerProxy = (PrinterProxy) proxy;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinter");
                        // Same transaction code as the F100 branch, sent with the generic
                        // interface token.
                        printerProxy.remote.transact(2, data, reply, 0);
                        reply.readException();
                        reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    // Raw binder call: transaction 1 without arguments, the returned int is ignored.
    public void initPrinter() {
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                // Like the other methods, this looks the provider up again rather than keeping a
                // proxy from an earlier call.
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(this.context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        PrinterF100Proxy printerProxy = (PrinterF100Proxy) proxy;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinterF100");
                            // Synchronous: the thread waits for the service to finish before the
                            // reply is read.
                            printerProxy.remote.transact(1, data, reply, 0);
                            reply.readException();
                            // The int is read only to consume the reply in order; its value is
                            // dropped.
                            reply.readInt();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps device type 1 from also starting the generic printer.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(this.context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    PrinterProxy printerProxy = (PrinterProxy) proxy;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinter");
                        // The generic branch sends the same transaction code with its own token.
                        printerProxy.remote.transact(1, data, reply, 0);
                        reply.readException();
                        reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    // Raw binder call: transaction 3 without arguments, the returned int is ignored.
    public void printTestPage() {
        if (PrinterDetector.getDeviceType() == 1) {
            try {
                // Same lookup-then-transact pattern as stopPrinting and initPrinter; only the
                // transaction code differs.
                PrinterProviderBase provider = PrinterDetector.getPrinterF100Provider(this.context);
                if (provider != null) {
                    PrinterF100Binder proxy = BinderHelper.asInterface(((PrinterProviderF100) provider).getPrinterBinder());
                    if (proxy != null) {
                        PrinterF100Proxy printerProxy = (PrinterF100Proxy) proxy;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinterF100");
                            // Flag 0 makes this block until the service replies, so the caller
                            // waits for the test page request to be handled.
                            printerProxy.remote.transact(3, data, reply, 0);
                            reply.readException();
                            reply.readInt();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            // Returning here keeps device type 1 from also sending the request to the generic
            // service.
            return;
        }

        try {
            PrinterProvider provider = PrinterDetector.getPrinterProvider(this.context);
            if (provider != null) {
                PrinterBinder proxy = PrinterBinderHelper.asInterface(((PrinterProviderBinder) provider).getPrinterBinder());
                if (proxy != null) {
                    PrinterProxy printerProxy = (PrinterProxy) proxy;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.ftpos.apiservice.aidl.printer.IPrinter");
                        // As on the F100 path, a RemoteException from here is printed and the
                        // method returns normally.
                        printerProxy.remote.transact(3, data, reply, 0);
                        reply.readException();
                        reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }
}
