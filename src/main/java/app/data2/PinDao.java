package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/** Room DAO of the Pin table (charge PIN purchases); PinDaoImpl implements it by hand. */
@Dao
public interface PinDao
{
    /**
     * Newest purchase first, by descending id.
     */
    @Query( "SELECT * FROM pin ORDER BY id DESC")
    List<Pin> getAll();


    @Insert
    public void insert( Pin... arguments );


    /**
     * An unknown id deletes nothing and raises no error.
     */
    @Query( "DELETE FROM pin WHERE id = :id")
    void deleteById( int id );
}
