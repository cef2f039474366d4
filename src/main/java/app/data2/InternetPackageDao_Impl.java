/*
 * Implements the internet package DAO over a RoomDatabase with fixed SQL on nine columns. insert
 * feeds every given InternetPackage through one insertion adapter inside a single transaction, so
 * a failure partway leaves none of them stored. deleteById fills a shared delete statement with
 * the id and runs it in a transaction of its own. getAll reads an explicitly ordered column list
 * and builds one InternetPackage per cursor row by position, keeping NULL columns as null. Each
 * method releases its statement, query or cursor in a finally block so they are returned after
 * errors too.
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
public final class InternetPackageDao_Impl implements InternetPackageDao {
  // Database handle for all reads, writes and transactions in this class.
  private final RoomDatabase __db;

  // Holds the insert SQL and copies one InternetPackage's fields into it per execution.
  private final EntityInsertionAdapter<InternetPackage> __insertionAdapterOfInternetPackage;

  // Delete statement shared between calls; deleteById must acquire and release it around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public InternetPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInternetPackage = new EntityInsertionAdapter<InternetPackage>(__db) {
      @Override
      public String createQuery() {
        // A conflicting key aborts with an exception and ends the batch. nullif(?, 0) stores NULL
        // for an id of 0 and keeps any other id, e.g. 0 becomes NULL and 9 stays 9.
        return "INSERT OR ABORT INTO `InternetPackage` (`id`,`status`,`ref_id`,`package_type`,`package_id`,`amount`,`cellphone`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, InternetPackage value) {
        // Bind positions follow the column list: 1 id, 4 package_type, 5 package_id, 7 cellphone,
        // 9 purchase_type.
        statement.bindLong(1, value.id);
        // Null fields use bindNull because bindString does not accept null.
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
        if (value.packageType == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.packageType);
        }
        if (value.packageId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.packageId);
        }
        if (value.amount == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.amount);
        }
        if (value.cellphone == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.cellphone);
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
        // The id from deleteById fills the single placeholder.
        final String _query = "DELETE FROM internetpackage WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final InternetPackage... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInternetPackage.insert(arguments);
      // Skipped when an insert throws, so endTransaction then rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally after it ends, so the shared
    // statement comes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an absent id changes nothing and raises no error; the returned row count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<InternetPackage> getAll() {
    // Columns are spelled out, so their order sets the cursor positions below. ORDER BY id DESC
    // returns e.g. ids 4, 6, 1 as 6, 4, 1.
    final String _sql = "SELECT `internetpackage`.`id` AS `id`, `internetpackage`.`status` AS `status`, `internetpackage`.`ref_id` AS `ref_id`, `internetpackage`.`package_type` AS `package_type`, `internetpackage`.`package_id` AS `package_id`, `internetpackage`.`amount` AS `amount`, `internetpackage`.`cellphone` AS `cellphone`, `internetpackage`.`date_time` AS `date_time`, `internetpackage`.`purchase_type` AS `purchase_type` FROM internetpackage ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Live cursor with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions 0 through 8 follow the SELECT list; both must change together.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfPackageType = 3;
      final int _cursorIndexOfPackageId = 4;
      final int _cursorIndexOfAmount = 5;
      final int _cursorIndexOfCellphone = 6;
      final int _cursorIndexOfDateTime = 7;
      final int _cursorIndexOfPurchaseType = 8;
      // Capacity equals the row count; an empty table returns an empty list.
      final List<InternetPackage> _result = new ArrayList<InternetPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InternetPackage _item;
        _item = new InternetPackage();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A NULL value leaves the field null; otherwise the text is copied.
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
        if (_cursor.isNull(_cursorIndexOfPackageType)) {
          _item.packageType = null;
        } else {
          _item.packageType = _cursor.getString(_cursorIndexOfPackageType);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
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
      // The cursor is closed first and the pooled query released second, whether reading succeeded
      // or threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, as every column is an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
