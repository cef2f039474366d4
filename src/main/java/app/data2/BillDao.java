/*
 * Declares Room queries on the bill table: all rows by descending id, a batch insert, and deletion
 * by id.
 */
package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface BillDao
{
    @Query( "SELECT * FROM bill ORDER BY id DESC")
    List<Bill> getAll();


    @Insert
    public void insert( Bill... arguments );


    @Query( "DELETE FROM bill WHERE id = :id")
    void deleteById( int id );
}
