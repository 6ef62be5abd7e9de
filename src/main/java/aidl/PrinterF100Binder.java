package aidl;

// The F100 printer service's interface; PrinterF100Proxy talks to it.
public interface PrinterF100Binder {
}
