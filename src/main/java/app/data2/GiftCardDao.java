/*
 * Room query declarations for the giftcard table: every row with the highest id first, a varargs
 * insert, and a delete by id.
 */
package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GiftCardDao
{
    @Query ( "SELECT * FROM giftcard ORDER BY id DESC" )
    List<GiftCard> getAll();


    @Insert
    public void insert( GiftCard... arguments );


    @Query( "DELETE FROM giftcard WHERE id = :id" )
    void deleteById( int id );
}
