package app.data2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row of the InternetPackage table: an internet package purchase, as ChrDatabase_Impl's schema holds it. */
@Entity
public class InternetPackage
{
    /**
     * autoGenerate: with id 0, SQLite picks the key. Package fields, amount and cellphone are all
     * text columns.
     */
    @PrimaryKey(autoGenerate = true) public int id;

    public String status;
    @ColumnInfo(name = "ref_id") public String refId;
    @ColumnInfo(name = "package_type") public String packageType;
    @ColumnInfo(name = "package_id") public String packageId;
    public String amount;
    public String cellphone;
    @ColumnInfo(name = "date_time") public String dateTime;
    @ColumnInfo(name = "purchase_type") public String purchaseType;
}
