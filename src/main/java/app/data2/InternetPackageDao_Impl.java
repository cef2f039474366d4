package app.data2;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for the internetpackage table; insert column order, bind indexes and cursor
 * indexes must agree.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InternetPackageDao_Impl implements InternetPackageDao {
  private final RoomDatabase __db;

  private final j2.g_2<InternetPackage> __insertionAdapterOfInternetPackage;

  private final j2.l_2 __preparedStmtOfDeleteById;

  public InternetPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInternetPackage = new j2.g_2<InternetPackage>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) maps an id of 0 to NULL so SQLite picks the id; a clashing nonzero id
        // aborts.
        return "INSERT OR ABORT INTO `InternetPackage` (`id`,`status`,`ref_id`,`package_type`,`package_id`,`amount`,`cellphone`,`date_time`,`purchase_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Fields are bound in the insert column order, with null fields bound as SQL NULL.
      @Override
      public void g(m2.k_2 statement, InternetPackage value) {
        statement.Y(1, value.id);
        if (value.status == null) {
          statement.y(2);
        } else {
          statement.r(2, value.status);
        }
        if (value.refId == null) {
          statement.y(3);
        } else {
          statement.r(3, value.refId);
        }
        if (value.packageType == null) {
          statement.y(4);
        } else {
          statement.r(4, value.packageType);
        }
        if (value.packageId == null) {
          statement.y(5);
        } else {
          statement.r(5, value.packageId);
        }
        if (value.amount == null) {
          statement.y(6);
        } else {
          statement.r(6, value.amount);
        }
        if (value.cellphone == null) {
          statement.y(7);
        } else {
          statement.r(7, value.cellphone);
        }
        if (value.dateTime == null) {
          statement.y(8);
        } else {
          statement.r(8, value.dateTime);
        }
        if (value.purchaseType == null) {
          statement.y(9);
        } else {
          statement.r(9, value.purchaseType);
        }
      }
    };
    // This delete-by-entity statement is constructed and then discarded.
    new j2.f_2<InternetPackage>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `InternetPackage` WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteById = new j2.l_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM internetpackage WHERE id = ?";
        return _query;
      }
    };
  }

  // The whole batch runs in one transaction and commits only if every row inserts.
  @Override
  public void insert(final InternetPackage... arguments) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfInternetPackage.h(arguments);
      // Skipped when an insert throws, so i then rolls the batch back.
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.d();
    final m2.k_2 _stmt = __preparedStmtOfDeleteById.a();
    int _argIndex = 1;
    _stmt.Y(_argIndex, id);
    __db.e();
    try {
      _stmt.u();
      __db.A();
    } finally {
      __db.i();
      // The shared statement is handed back after the transaction, on success or failure.
      __preparedStmtOfDeleteById.f(_stmt);
    }
  }

  @Override
  public List<InternetPackage> getAll() {
    // Column order here sets the fixed indexes 0 to 8 below; rows are sorted newest id first.
    final String _sql = "SELECT `internetpackage`.`id` AS `id`, `internetpackage`.`status` AS `status`, `internetpackage`.`ref_id` AS `ref_id`, `internetpackage`.`package_type` AS `package_type`, `internetpackage`.`package_id` AS `package_id`, `internetpackage`.`amount` AS `amount`, `internetpackage`.`cellphone` AS `cellphone`, `internetpackage`.`date_time` AS `date_time`, `internetpackage`.`purchase_type` AS `purchase_type` FROM internetpackage ORDER BY id DESC";
    final j2.k_2 _statement = j2.k_2.o(_sql, 0);
    __db.d();
    final Cursor _cursor = l2.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStatus = 1;
      final int _cursorIndexOfRefId = 2;
      final int _cursorIndexOfPackageType = 3;
      final int _cursorIndexOfPackageId = 4;
      final int _cursorIndexOfAmount = 5;
      final int _cursorIndexOfCellphone = 6;
      final int _cursorIndexOfDateTime = 7;
      final int _cursorIndexOfPurchaseType = 8;
      // An empty table produces an empty list, never null.
      final List<InternetPackage> _result = new ArrayList<InternetPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InternetPackage _item;
        _item = new InternetPackage();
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
      // The cursor and query statement are released even if a row read throws.
      _cursor.close();
      _statement.C();
    }
  }

  // No converters are required since every field is an int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
