package app.data2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row of the TopUp table: a top-up purchase, as ChrDatabase_Impl's schema holds it. */
@Entity
public class TopUp
{
    /**
     * autoGenerate: an id of 0 has SQLite assign the key. Amount and cellphone are text.
     */
    @PrimaryKey(autoGenerate = true) public int id;

    public String status;
    @ColumnInfo(name = "ref_id") public String refId;
    public String operator;
    public String amount;
    public String cellphone;
    @ColumnInfo(name = "date_time") public String dateTime;
    @ColumnInfo(name = "purchase_type") public String purchaseType;
}
