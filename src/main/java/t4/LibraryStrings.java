package t4;

import ir.farasan.app.R;

/**
 * String ids of this library; anchorId names the package that ResourceStrings looks strings up in.
 */
public final class LibraryStrings {
    /**
     * The id is what identifies the package; the string's text is never read here.
     */
    public static final int anchorId = R.string.app_name;
}
