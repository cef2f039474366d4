package app.data2;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Item
{
    /**
     * Leaving id at 0 on insert lets Room assign the next row id.
     */
    @PrimaryKey(autoGenerate = true) public int id;

    public String code;
    public String detail;
    public String extra;
    public String name;
}
