/*
 * Stores and reads charge PIN purchases in the pin table for PinDao. The constructor builds the
 * insert adapter and the shared delete statement once. insert writes a whole batch in one
 * transaction, deleteById removes one row by id, and getAll maps every row back into a Pin,
 * highest id first. Every PinDao method asserts, before touching the database, that it is not
 * inside a suspending transaction.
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

/** Hand-kept Room DAO for the pin table, in the form of BillDao_Impl. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PinDaoImpl implements PinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Pin> __insertionAdapterOfPin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public PinDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPin = new EntityInsertionAdapter<Pin>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes an id of 0, the default of a new Pin, insert as NULL so SQLite
        // assigns the next id. A non-zero id is kept, and OR ABORT fails the insert if that id is
        // taken.
        return "INSERT OR ABORT INTO `Pin` (`id`,`status`,`ref_id`,`operator`,`amount`,`pin_code`,`serial`,`count`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Pin value) {
        // Placeholders are bound in the order of the column list above, 1 for id through 10 for
        // purchase_type. Each null string field binds SQL NULL.
        statement.bindLong(1, value.id);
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
        if (value.operator == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.operator);
        }
        if (value.amount == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.amount);
        }
        if (value.pinCode == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.pinCode);
        }
        if (value.serial == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.serial);
        }
        if (value.count == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.count);
        }
        if (value.dateTime == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.dateTime);
        }
        if (value.purchaseType == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.purchaseType);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pin WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Pin... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike NewsDaoImpl.insert, this call does not write the generated ids back into the Pin
      // objects, so their id fields stay as they were passed.
      __insertionAdapterOfPin.insert(arguments);
      // If any Pin fails to insert, this line is skipped and endTransaction rolls back every row
      // of the batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement when it is free, so the DELETE is compiled
    // once and reused. The finally block releases it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Pin> getAll() {
    // Each column is aliased to its own name so its position in the result matches the fixed
    // indices below; rows come back by descending id.
    final String _sql = "SELECT `pin`.`id` AS `id`, `pin`.`status` AS `status`, `pin`.`ref_id` AS `ref_id`, `pin`.`operator` AS `operator`, `pin`.`amount` AS `amount`, `pin`.`pin_code` AS `pin_code`, `pin`.`serial` AS `serial`, `pin`.`count` AS `count`, `pin`.`date_time` AS `date_time`, `pin`.`purchase_type` AS `purchase_type` FROM pin ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These indices are positions in the SELECT list above, 0 for id through 9 for
      // purchase_type, so editing that list means renumbering them.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfOperator = 3;
      final int _cursorIndexOfAmount = 4;
      final int _cursorIndexOfPinCode = 5;
      final int _cursorIndexOfSerial = 6;
      final int _cursorIndexOfCount = 7;
      final int _cursorIndexOfDateTime = 8;
      final int _cursorIndexOfPurchaseType = 9;
      // The list is sized from the row count up front; an empty table yields an empty list, never
      // null.
      final List<Pin> _result = new ArrayList<Pin>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Pin _item;
        _item = new Pin();
        _item.id = _cursor.getInt(_cursorIndexOfId);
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
        if (_cursor.isNull(_cursorIndexOfOperator)) {
          _item.operator = null;
        } else {
          _item.operator = _cursor.getString(_cursorIndexOfOperator);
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
      // The cursor is closed and the query object released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converters, since every Pin column is an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
