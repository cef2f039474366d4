package app.data2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row of the Pin table: a charge PIN purchase, as ChrDatabase_Impl's schema holds it. */
@Entity
public class Pin
{
    /**
     * autoGenerate: an id of 0 lets SQLite choose the key. PIN, serial and count are stored as
     * text.
     */
    @PrimaryKey(autoGenerate = true) public int id;

    public String status;
    @ColumnInfo(name = "ref_id") public String refId;
    public String operator;
    public String amount;
    @ColumnInfo(name = "pin_code") public String pinCode;
    public String serial;
    public String count;
    @ColumnInfo(name = "date_time") public String dateTime;
    @ColumnInfo(name = "purchase_type") public String purchaseType;
}
