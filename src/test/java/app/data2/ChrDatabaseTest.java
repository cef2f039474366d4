/*
 * Opens a Room ChrDatabase before each test and closes it after. One test runs the same generic
 * check on six purchase DAOs: it fills each public String field of an entity by reflection, so
 * every such column must come back unchanged, in order, and after a delete. The other test stores
 * a news item, checks its fields, and checks markAsRead.
 */
package app.data2;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.brineno.app.charge.roomHelper.ChrDatabase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChrDatabaseTest {

    private ChrDatabase db;

    @Before
    public void open() {
        // allowMainThreadQueries lets the DAO calls run synchronously on the test thread, which
        // Room otherwise refuses.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), ChrDatabase.class, "databases")
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void purchasesOfEachKindListNewestFirstAndDeleteById() throws Exception {
        check(TopUp.class, db.topUpDao()::insert, db.topUpDao()::getAll, db.topUpDao()::deleteById);
        check(Pin.class, db.pinDao()::insert, db.pinDao()::getAll, db.pinDao()::deleteById);
        check(Bill.class, db.billDao()::insert, db.billDao()::getAll, db.billDao()::deleteById);
        check(InternetPackage.class, db.internetPackageDao()::insert, db.internetPackageDao()::getAll,
                db.internetPackageDao()::deleteById);
        check(Antivirus.class, db.antivirusDao()::insert, db.antivirusDao()::getAll, db.antivirusDao()::deleteById);
        check(GiftCard.class, db.giftCardDao()::insert, db.giftCardDao()::getAll, db.giftCardDao()::deleteById);
    }

    @Test
    public void newsIsStoredUnreadAndMarkedRead() {
        ItemDao news = db.newsDao();
        Item item = new Item();
        item.name = "title";
        item.code = "content";
        item.extra = "1403/01/01";
        // Stored as "0"; the last assertion expects markAsRead to turn it into "1".
        item.detail = "0";
        news.insert(item);

        Item stored = news.getAll().get(0);
        assertEquals(item.id, stored.id);
        assertEquals("title|content|1403/01/01|0", stored.name + "|" + stored.code + "|" + stored.extra + "|" + stored.detail);

        // markAsRead takes the id as text.
        news.markAsRead(String.valueOf(item.id));
        assertEquals("1", news.getAll().get(0).detail);
    }

    /** Stores two rows with every text field set apart, reads them newest first, deletes the newest by id. */
    private <T> void check(Class<T> kind, Consumer<T> insert, Supplier<List<T>> getAll, IntConsumer deleteById)
            throws Exception {
        insert.accept(filled(kind, "old "));
        insert.accept(filled(kind, "new "));

        List<T> rows = getAll.get();
        assertEquals(2, rows.size());
        // Newest first: the row inserted second must come back at index 0.
        assertFilled(rows.get(0), "new ");
        assertFilled(rows.get(1), "old ");

        // id is read by reflection, so each entity needs a public int field named id.
        deleteById.accept(kind.getField("id").getInt(rows.get(0)));
        rows = getAll.get();
        assertEquals(1, rows.size());
        assertFilled(rows.get(0), "old ");
    }

    private static <T> T filled(Class<T> kind, String prefix) throws Exception {
        // Needs a public no-argument constructor; getFields sees only public fields, inherited
        // ones included.
        T row = kind.getConstructor().newInstance();
        for (Field f : kind.getFields())
            if (f.getType() == String.class) f.set(row, prefix + f.getName());
        return row;
    }

    private static void assertFilled(Object row, String prefix) throws Exception {
        for (Field f : row.getClass().getFields())
            if (f.getType() == String.class) assertEquals(prefix + f.getName(), f.get(row));
    }
}
