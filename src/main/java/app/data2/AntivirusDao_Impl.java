/*
 * Implements the antivirus DAO on a RoomDatabase using fixed SQL over eleven columns. insert binds
 * each object's fields into one insert statement inside a transaction, so the given objects are
 * stored together or not at all. deleteById binds the id into a shared delete statement and runs
 * it in its own transaction. getAll runs a fixed-column select, walks the cursor and copies each
 * row into a new Antivirus, keeping NULL columns as null. Each method releases what it acquires in
 * a finally block, so pooled queries, shared statements and cursors are handed back even when a
 * call throws.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class AntivirusDao_Impl implements AntivirusDao {
  // Database that every statement in this class runs against, and that supplies the transactions
  // used by insert and deleteById.
  private final RoomDatabase __db;

  // Holds the insert SQL and the binding rules; insert runs it once for each object passed.
  private final EntityInsertionAdapter<Antivirus> __insertionAdapterOfAntivirus;

  // One compiled delete statement shared across calls; deleteById must acquire it and release it
  // afterwards so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public AntivirusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntivirus = new EntityInsertionAdapter<Antivirus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict throw and stop the batch. nullif(?, 0) sends an id of 0 as
        // NULL and any other id as given, e.g. id 0 binds as NULL and id 7 is stored as 7.
        return "INSERT OR ABORT INTO `Antivirus` (`id`,`status`,`ref_id`,`name`,`type`,`amount`,`pinCode`,`serial`,`count`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Antivirus value) {
        // Parameter positions follow the column list above, 1 for id through 11 for purchase_type;
        // reordering either side breaks the mapping.
        statement.bindLong(1, value.id);
        // Each string field goes through bindNull when it is null, because bindString throws on a
        // null value.
        if (value.status == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.status);
        }
        if (value.refId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.refId);
        }
        if (value.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.name);
        }
        if (value.type == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.type);
        }
        if (value.amount == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.amount);
        }
        if (value.pinCode == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.pinCode);
        }
        if (value.serial == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.serial);
        }
        if (value.count == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.count);
        }
        if (value.dateTime == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.dateTime);
        }
        if (value.purchaseType == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.purchaseType);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder receives the id bound in deleteById.
        final String _query = "DELETE FROM antivirus WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Antivirus... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAntivirus.insert(arguments);
      // Marks the transaction successful; if insert throws first, endTransaction ends it without committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id that matches no row deletes nothing and raises no error; the affected-row count is
      // dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Antivirus> getAll() {
    // Columns are listed explicitly, so their order fixes the cursor positions below. ORDER BY id
    // DESC puts the highest id first, e.g. stored ids 3, 1, 2 come back as 3, 2, 1.
    final String _sql = "SELECT `antivirus`.`id` AS `id`, `antivirus`.`status` AS `status`, `antivirus`.`ref_id` AS `ref_id`, `antivirus`.`name` AS `name`, `antivirus`.`type` AS `type`, `antivirus`.`amount` AS `amount`, `antivirus`.`pinCode` AS `pinCode`, `antivirus`.`serial` AS `serial`, `antivirus`.`count` AS `count`, `antivirus`.`date_time` AS `date_time`, `antivirus`.`purchase_type` AS `purchase_type` FROM antivirus ORDER BY id DESC";
    // Zero bind arguments; the query object comes from a pool and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false reads the live cursor instead of a copy, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions 0 to 10 mirror the SELECT list order; change both together.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfType = 4;
      final int _cursorIndexOfAmount = 5;
      final int _cursorIndexOfPinCode = 6;
      final int _cursorIndexOfSerial = 7;
      final int _cursorIndexOfCount = 8;
      final int _cursorIndexOfDateTime = 9;
      final int _cursorIndexOfPurchaseType = 10;
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<Antivirus> _result = new ArrayList<Antivirus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Antivirus _item;
        _item = new Antivirus();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A NULL column leaves the field null; otherwise the stored text is copied as read.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfRefId)) {
          _item.refId = null;
        } else {
          _item.refId = _cursor.getString(_cursorIndexOfRefId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfPinCode)) {
          _item.pinCode = null;
        } else {
          _item.pinCode = _cursor.getString(_cursorIndexOfPinCode);
        }
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _item.serial = null;
        } else {
          _item.serial = _cursor.getString(_cursorIndexOfSerial);
        }
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getString(_cursorIndexOfCount);
        }
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _item.dateTime = null;
        } else {
          _item.dateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseType)) {
          _item.purchaseType = null;
        } else {
          _item.purchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to an int or a String, so no type converters
  // are involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
