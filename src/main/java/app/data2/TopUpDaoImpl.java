/*
 * Keeps top-up purchases in the topup table for TopUpDao, in the same shape as PinDaoImpl but with
 * eight columns. The insert adapter and the shared DELETE statement are built once and reused.
 * insert and deleteById each run in their own transaction, and getAll turns every row into a TopUp
 * ordered by descending id. Each TopUpDao method first asserts that it is not inside a suspending
 * transaction.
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

/** Hand-kept Room DAO for the topup table, in the form of BillDao_Impl. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TopUpDaoImpl implements TopUpDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopUp> __insertionAdapterOfTopUp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public TopUpDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopUp = new EntityInsertionAdapter<TopUp>(__db) {
      @Override
      public String createQuery() {
        // A new TopUp has id 0, which nullif turns into NULL so SQLite picks the id. Any other id
        // is inserted as given, and under OR ABORT a duplicate id makes the insert throw.
        return "INSERT OR ABORT INTO `TopUp` (`id`,`status`,`ref_id`,`operator`,`amount`,`cellphone`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TopUp value) {
        // Binding indices follow the column list: 1 id, 2 status, 3 ref_id, 4 operator, 5 amount,
        // 6 cellphone, 7 date_time, 8 purchase_type. A null field binds SQL NULL.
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
        if (value.cellphone == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.cellphone);
        }
        if (value.dateTime == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.dateTime);
        }
        if (value.purchaseType == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.purchaseType);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM topup WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TopUp... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole varargs batch goes through one transaction, so a failure on any element rolls
      // back the rows already written in this call. New ids are not copied back into the TopUp
      // objects.
      __insertionAdapterOfTopUp.insert(arguments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    // The assertion runs before acquire, so misuse throws without taking the shared statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound as a long to the single placeholder; an id with no row deletes nothing.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the same finally block, so the shared statement is freed
      // whether or not the delete succeeded.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<TopUp> getAll() {
    // Columns are aliased one by one so their positions are known, which lets the indices below be
    // constants instead of lookups by name.
    final String _sql = "SELECT `topup`.`id` AS `id`, `topup`.`status` AS `status`, `topup`.`ref_id` AS `ref_id`, `topup`.`operator` AS `operator`, `topup`.`amount` AS `amount`, `topup`.`cellphone` AS `cellphone`, `topup`.`date_time` AS `date_time`, `topup`.`purchase_type` AS `purchase_type` FROM topup ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfOperator = 3;
      final int _cursorIndexOfAmount = 4;
      final int _cursorIndexOfCellphone = 5;
      final int _cursorIndexOfDateTime = 6;
      final int _cursorIndexOfPurchaseType = 7;
      // Presized to the cursor's row count; with no rows the loop never runs and an empty list is
      // returned.
      final List<TopUp> _result = new ArrayList<TopUp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TopUp _item;
        _item = new TopUp();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Every string column keeps a stored NULL as null instead of reading it as text.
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
        if (_cursor.isNull(_cursorIndexOfCellphone)) {
          _item.cellphone = null;
        } else {
          _item.cellphone = _cursor.getString(_cursorIndexOfCellphone);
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
      // Closing the cursor and releasing the RoomSQLiteQuery here frees both even if building a
      // TopUp throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since each TopUp field is an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
