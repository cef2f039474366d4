package styleable;

import ir.farasan.app.R;

/** The attribute arrays the custom views read by index (declared in res/values attrs). */
public class CustomViewStyleable {
    /**
     * The R arrays themselves, so indices follow the order of the attrs declaration.
     */
    public static final int[] searchViewStyleable = R.styleable.ChrSearchView;
    public static final int[] spinnerStyleable = R.styleable.ChrSpinner;
    public static final int[] textViewStyleable = R.styleable.ChrTextView;
}
