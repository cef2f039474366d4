package app.data2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row of the Bill table: a bill payment, as ChrDatabase_Impl's schema holds it. */
@Entity
public class Bill
{
    /**
     * autoGenerate: leave id at 0 for SQLite to assign it. Amounts and ids are kept as text.
     */
    @PrimaryKey(autoGenerate = true) public int id;

    public String status;
    @ColumnInfo(name = "ref_id") public String refId;
    public String type;
    public String amount;
    @ColumnInfo(name = "bill_id") public String billId;
    @ColumnInfo(name = "payment_id") public String paymentId;
    @ColumnInfo(name = "date_time") public String dateTime;
    @ColumnInfo(name = "purchase_type") public String purchaseType;
}
