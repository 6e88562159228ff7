package MITI.license;

/**
 * Exception class thrown when a problem occurs before
 * or during the validation of a license
 */
public class LicensingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so callers of read(), validate() and verify() must handle
     * licensing failures.
     */
    public LicensingException(String message) {
        super(message);
    }

    public LicensingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
