/*
 * Room queries for the item table: the latest three or all rows by descending id, batch insert,
 * delete by code, and a detail update by id.
 */
package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ItemDao
{
    @Query( " SELECT * FROM item ORDER BY id DESC LIMIT 3 " )
    List<Item> getList();


    @Query( " SELECT * FROM item ORDER BY id DESC " )
    List<Item> getAll();


    @Insert
    void insert( Item... items );


    /**
     * Removes every row whose code matches; a null code matches nothing in SQL, so no row is
     * deleted.
     */
    @Query( "DELETE FROM item WHERE code = :code")
    void deleteByCode( String code );


    /**
     * Sets the read flag (detail "1") of the row with this id.
     */
    @Query( "UPDATE item SET detail = '1' WHERE id = :id")
    void markAsRead( String id );
}
