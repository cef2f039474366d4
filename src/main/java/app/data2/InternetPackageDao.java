/*
 * Declares Room access to the internetpackage table: read all rows by descending id, insert any
 * number of rows, and delete one row by id.
 */
package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface InternetPackageDao
{
    @Query( "SELECT * FROM internetpackage ORDER BY id DESC")
    List<InternetPackage> getAll();


    @Insert
    public void insert( InternetPackage... arguments );


    @Query( "DELETE FROM internetpackage WHERE id = :id" )
    void deleteById( int id );
}
