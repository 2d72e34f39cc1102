/*
 * A static, process-wide mailbox: the scanner writes the barcode and raises a flag, and page 1
 * consumes each flag once on its next resume.
 */
package app.createfood;

/**
 * Hand-over from BarcodeScannerActivity (started with enterType "2") to page 1 of
 * CreateFoodActivity (FoodBasicInfoFragment), which reads and clears these flags in onResume.
 */
public final class CreateFood {

    /** The scanned barcode text. */
    public static String barcodeQuery = "";

    /** True when a barcode was scanned and page 1 has not yet put it into its field. */
    public static boolean refreshPending = false;

    /** True when the user chose to type the barcode by hand from the scanner screen. */
    public static boolean showBarcodeDialogPending = false;

    /**
     * Holds only static state, so it is never instantiated.
     */
    private CreateFood() {
    }
}
