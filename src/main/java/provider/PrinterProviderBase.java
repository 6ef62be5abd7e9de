package provider;

// What PrinterDetector finds for the F100 printer service.
public interface PrinterProviderBase {
}
