/*
 * Looks up string resources by name at run time, in the resource package that owns
 * LibraryStrings.anchorId. The constructor resolves the package name once, and every lookup reuses
 * it.
 */
package app.certs;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.Preconditions;

public class ResourceStrings {
    private final Resources resources;
    private final String packageName;

    public ResourceStrings(Context context) {
        // A null context is rejected before any resource access.
        Preconditions.checkNotNull(context);
        resources = context.getResources();
        packageName = resources.getResourcePackageName(t4.LibraryStrings.anchorId);
    }

    /**
     * Gets the string resource by its name, or null if there is none.
     */
    public String getStringByName(String name) {
        int id = resources.getIdentifier(name, "string", packageName);

        // getIdentifier returns 0 when the package has no string of that name, and that case
        // becomes the null result.
        if (id == 0) {
            return null;
        }
        return resources.getString(id);
    }
}
