package app.data2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/** Room DAO of the TopUp table (top-up purchases); TopUpDaoImpl implements it by hand. */
@Dao
public interface TopUpDao
{
    /**
     * Newest top-up first, by descending id.
     */
    @Query( "SELECT * FROM topup ORDER BY id DESC")
    List<TopUp> getAll();


    @Insert
    public void insert( TopUp... arguments );


    /**
     * An id with no row deletes nothing and raises no error.
     */
    @Query( "DELETE FROM topup WHERE id = :id")
    void deleteById( int id );
}
