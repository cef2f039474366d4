package app.models;

/** One internet package row of the package dialog (InternetPackageActivity, PackageAdapter). */
public class PackageItem {
    /**
     * All fields are display strings except otherVisibility, an int.
     */
    public String price;
    public String other;
    public String duration;
    public String dayVolume;
    public String nightVolume;
    public String ussdCode;
    public String packageId;
    public int otherVisibility;
}
