/*
 * Reads and writes the News table through ItemDao. The constructor prepares one insert adapter and
 * two shared single-argument statements. insert, deleteByCode and markAsRead each run in their own
 * transaction, and getList and getAll share one cursor-mapping routine. Every ItemDao method first
 * asserts that it is not called inside a suspending transaction.
 */
package app.data2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for ItemDao over the News table: Item.name is the title, code the content,
 * extra the date_time and detail the is_read flag ("0" unread, "1" read).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsDaoImpl implements ItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCode;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  public NewsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a fresh Item gets its id from SQLite, while
        // a non-zero id is inserted as given. OR ABORT makes a clashing id fail the insert.
        return "INSERT OR ABORT INTO `News` (`id`,`title`,`content`,`is_read`,`date_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Item value) {
        statement.bindLong(1, value.id);
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        if (value.code == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.code);
        }
        // Slot 4 is is_read and slot 5 is date_time, matching the column list in createQuery;
        // swapping these binds would swap the read flag and the date.
        if (value.detail == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.detail);
        }
        if (value.extra == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.extra);
        }
      }
    };
    this.__preparedStmtOfDeleteByCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM News WHERE content = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The read flag is written as the text '1', matching the String field it maps to.
        final String _query = "UPDATE News SET is_read = '1' WHERE id = ?";
        return _query;
      }
    };
  }

  // Each new row id is written back into its Item, so callers can pass it on as room_news_id.
  @Override
  public void insert(final Item... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      for (Item _item : items) {
        // insertAndReturnId returns the new rowid as a long, which is narrowed to int here. An
        // exception on any item skips setTransactionSuccessful, so the whole batch is rolled back.
        _item.id = (int) __insertionAdapterOfItem.insertAndReturnId(_item);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCode(final String code) {
    execute(__preparedStmtOfDeleteByCode, code);
  }

  @Override
  public void markAsRead(final String id) {
    execute(__preparedStmtOfMarkAsRead, id);
  }

  // Runs one of the statements above with its single argument.
  private void execute(final SharedSQLiteStatement _preparedStmt, final String _arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _preparedStmt.acquire();
    // A null argument binds SQL NULL, and "= NULL" is never true, so the statement then changes no
    // rows.
    if (_arg == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, _arg);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so it goes back to its
      // SharedSQLiteStatement for the next call even when the update throws.
      _preparedStmt.release(_stmt);
    }
  }

  @Override
  public List<Item> getList() {
    // Returns the three rows with the highest ids; getAll runs the same query without the limit.
    return query("SELECT `id`, `title`, `content`, `is_read`, `date_time` FROM News ORDER BY id DESC LIMIT 3");
  }

  @Override
  public List<Item> getAll() {
    return query("SELECT `id`, `title`, `content`, `is_read`, `date_time` FROM News ORDER BY id DESC");
  }

  private List<Item> query(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Item _item = new Item();
        // Columns are read by position, so the SELECT lists in getList and getAll must keep this
        // exact column order.
        _item.id = _cursor.getInt(0);
        _item.name = _cursor.isNull(1) ? null : _cursor.getString(1);
        _item.code = _cursor.isNull(2) ? null : _cursor.getString(2);
        _item.detail = _cursor.isNull(3) ? null : _cursor.getString(3);
        _item.extra = _cursor.isNull(4) ? null : _cursor.getString(4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
