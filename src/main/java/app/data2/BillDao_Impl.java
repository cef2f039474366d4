/*
 * Carries out the bill DAO against a RoomDatabase using fixed SQL over nine columns. insert wraps
 * the insertion adapter in a transaction so that the given bills land together or none do.
 * deleteById binds the id into one shared delete statement and runs it in its own transaction.
 * getAll selects the columns in a fixed order and reads each cursor row into a new Bill by
 * position. Every method frees its cursor, pooled query or shared statement in a finally block, so
 * a throwing call still returns them.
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
public final class BillDao_Impl implements BillDao {
  // Handle through which every statement and transaction in this class goes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Bill> __insertionAdapterOfBill;

  // Reused delete statement; each deleteById call acquires it, binds the id and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public BillDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBill = new EntityInsertionAdapter<Bill>(__db) {
      @Override
      public String createQuery() {
        // ABORT turns a key clash into an exception that stops the batch. nullif(?, 0) sends an id
        // of 0 as NULL, while a nonzero id such as 12 is stored as 12.
        return "INSERT OR ABORT INTO `Bill` (`id`,`status`,`ref_id`,`type`,`amount`,`bill_id`,`payment_id`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bill value) {
        // Positions track the column list: 1 id, 2 status, 3 ref_id, 4 type, 5 amount, 6 bill_id,
        // 7 payment_id, 8 date_time, 9 purchase_type.
        statement.bindLong(1, value.id);
        // Null fields go through bindNull because bindString throws on null.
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
        if (value.type == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.type);
        }
        if (value.amount == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.amount);
        }
        if (value.billId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.billId);
        }
        if (value.paymentId == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.paymentId);
        }
        if (value.dateTime == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.dateTime);
        }
        if (value.purchaseType == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.purchaseType);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bill WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Bill... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBill.insert(arguments);
      // Only reached when every row inserted; otherwise endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Position 1 is the only placeholder in the delete SQL.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Zero matching rows is not an error; the call simply removes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the next caller can reuse the statement even if
      // the delete threw.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Bill> getAll() {
    // Returns the highest id first, e.g. stored ids 5, 9, 7 come back as 9, 7, 5. The explicit
    // column list fixes the cursor positions used below.
    final String _sql = "SELECT `bill`.`id` AS `id`, `bill`.`status` AS `status`, `bill`.`ref_id` AS `ref_id`, `bill`.`type` AS `type`, `bill`.`amount` AS `amount`, `bill`.`bill_id` AS `bill_id`, `bill`.`payment_id` AS `payment_id`, `bill`.`date_time` AS `date_time`, `bill`.`purchase_type` AS `purchase_type` FROM bill ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads the live cursor without copying it and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions 0 to 8 mirror the SELECT order; edit both together.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfType = 3;
      final int _cursorIndexOfAmount = 4;
      final int _cursorIndexOfBillId = 5;
      final int _cursorIndexOfPaymentId = 6;
      final int _cursorIndexOfDateTime = 7;
      final int _cursorIndexOfPurchaseType = 8;
      // Capacity comes from the row count; no rows gives an empty list.
      final List<Bill> _result = new ArrayList<Bill>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bill _item;
        _item = new Bill();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A NULL column leaves the field null instead of reading text.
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
        if (_cursor.isNull(_cursorIndexOfBillId)) {
          _item.billId = null;
        } else {
          _item.billId = _cursor.getString(_cursorIndexOfBillId);
        }
        if (_cursor.isNull(_cursorIndexOfPaymentId)) {
          _item.paymentId = null;
        } else {
          _item.paymentId = _cursor.getString(_cursorIndexOfPaymentId);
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
      // Closes the cursor, then hands the query back to its pool, whether the loop finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, since the entity's columns are only int and String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
