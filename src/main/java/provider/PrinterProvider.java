package provider;

// What PrinterDetector finds for the generic printer service.
public interface PrinterProvider {
}
