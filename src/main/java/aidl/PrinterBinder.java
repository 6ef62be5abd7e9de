package aidl;

// The generic printer service's interface; PrinterProxy talks to it.
public interface PrinterBinder {
}
