/*
 * Declares the Room queries for the antivirus table: read all rows by descending id, insert any
 * number of rows, and delete one row by id.
 */
package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AntivirusDao
{
    @Query(" SELECT * FROM antivirus ORDER BY id DESC " )
    List<Antivirus> getAll();


    @Insert
    public void insert( Antivirus... arguments );


    @Query( "DELETE FROM antivirus WHERE id = :id")
    void deleteById( int id );
}
