/*
 * Backs the gift card DAO with a RoomDatabase and fixed SQL over eleven columns. Writes go through
 * an insertion adapter and a shared delete statement. Each write runs in its own transaction, so
 * several gift cards passed to insert are committed as one unit. getAll issues a select with an
 * explicit column list and turns each cursor row into a GiftCard by fixed position, mapping NULL
 * columns to null fields. Cursors, pooled queries and the shared statement are all released in
 * finally blocks, so they are returned on both success and failure.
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
public final class GiftCardDao_Impl implements GiftCardDao {
  // Shared database handle used for queries and for the transactions around each write.
  private final RoomDatabase __db;

  // Supplies the insert SQL and binds one GiftCard per execution; insert loops it over its
  // arguments.
  private final EntityInsertionAdapter<GiftCard> __insertionAdapterOfGiftCard;

  // Single delete statement reused between calls; it must be released after each use so the next
  // deleteById can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public GiftCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGiftCard = new EntityInsertionAdapter<GiftCard>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate key throw and end the batch. An id of 0 becomes NULL through
        // nullif, any other id is written unchanged, e.g. 0 becomes NULL and 4 is written as 4.
        return "INSERT OR ABORT INTO `GiftCard` (`id`,`status`,`ref_id`,`name`,`type`,`amount`,`pinCode`,`serial`,`count`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GiftCard value) {
        // Slot numbers match the column order: 1 id, 4 name, 7 pinCode, 11 purchase_type; the two
        // must stay aligned.
        statement.bindLong(1, value.id);
        // Null strings are bound with bindNull, since passing null to bindString throws.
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
        // Its one placeholder is filled with the id in deleteById.
        final String _query = "DELETE FROM giftcard WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final GiftCard... arguments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGiftCard.insert(arguments);
      // Sets success only after all rows insert, so endTransaction commits only then.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction and given back in finally after endTransaction, so the
    // statement returns to the shared slot even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // A missing id deletes no rows and does not throw; the count of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<GiftCard> getAll() {
    // The explicit column list fixes the cursor positions read below. Descending id order means
    // ids 2, 8, 5 are returned as 8, 5, 2.
    final String _sql = "SELECT `giftcard`.`id` AS `id`, `giftcard`.`status` AS `status`, `giftcard`.`ref_id` AS `ref_id`, `giftcard`.`name` AS `name`, `giftcard`.`type` AS `type`, `giftcard`.`amount` AS `amount`, `giftcard`.`pinCode` AS `pinCode`, `giftcard`.`serial` AS `serial`, `giftcard`.`count` AS `count`, `giftcard`.`date_time` AS `date_time`, `giftcard`.`purchase_type` AS `purchase_type` FROM giftcard ORDER BY id DESC";
    // No bind arguments; the pooled query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Uses the live cursor rather than a copy, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Position 0 is id and 10 is purchase_type, matching the SELECT list; change both together.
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
      // Pre-sized to the row count; with no rows the method returns an empty list.
      final List<GiftCard> _result = new ArrayList<GiftCard>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GiftCard _item;
        _item = new GiftCard();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A NULL column is kept as a null field; non-null text is copied directly.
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
      // Close comes before returning the query to its pool, on any exit from the try block.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because all columns are int or String, needing no converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
