/*
 * Implements the abstract database on top of Room's open helper. createOpenHelper wires a delegate
 * that creates, drops and validates seven entity tables at schema version 2, then hands that
 * delegate to the configured SQLite helper factory. When the file opens, the delegate stores the
 * connection in the inherited mDatabase field and binds the invalidation tracker to it. The
 * tracker watches the same seven table names, and lifecycle events go on to the callbacks in the
 * inherited mCallbacks list. Each DAO getter builds its implementation on first use and caches it
 * in a volatile field. clearAllTables empties every table in one transaction, then checkpoints and
 * vacuums the file.
 */
package com.brineno.app.charge.roomHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.data2.AntivirusDao;
import app.data2.AntivirusDao_Impl;
import app.data2.BillDao;
import app.data2.BillDao_Impl;
import app.data2.GiftCardDao;
import app.data2.GiftCardDao_Impl;
import app.data2.InternetPackageDao;
import app.data2.InternetPackageDao_Impl;
import app.data2.ItemDao;
import app.data2.NewsDaoImpl;
import app.data2.PinDao;
import app.data2.PinDaoImpl;
import app.data2.TopUpDao;
import app.data2.TopUpDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Shares state with RoomDatabase through the inherited mCallbacks and mDatabase fields, which the
 * delegate below reads and sets.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChrDatabase_Impl extends ChrDatabase {
  // Each DAO field starts null and is set at most once by its getter. Being volatile, a fully
  // built instance is visible to threads that read it without taking the lock.
  private volatile TopUpDao _topUpDao;

  private volatile PinDao _pinDao;

  private volatile BillDao _billDao;

  private volatile InternetPackageDao _internetPackageDao;

  private volatile AntivirusDao _antivirusDao;

  private volatile GiftCardDao _giftCardDao;

  private volatile ItemDao _newsDao;

  // Builds the helper that opens the database file. The returned helper uses the RoomOpenHelper as
  // its callback, so table creation, migration checks and schema validation all run through the
  // delegate defined here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    // The 2 passed to the delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to choose between creating, migrating or just opening.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // In every table the auto-increment integer id is the only NOT NULL column. All other
        // columns are nullable TEXT, including amount, count and is_read, so numeric and flag
        // values are stored as strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TopUp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `operator` TEXT, `amount` TEXT, `cellphone` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Pin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `operator` TEXT, `amount` TEXT, `pin_code` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Bill` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `type` TEXT, `amount` TEXT, `bill_id` TEXT, `payment_id` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InternetPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `package_type` TEXT, `package_id` TEXT, `amount` TEXT, `cellphone` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Antivirus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `name` TEXT, `type` TEXT, `amount` TEXT, `pinCode` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GiftCard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `name` TEXT, `type` TEXT, `amount` TEXT, `pinCode` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `News` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `is_read` TEXT, `date_time` TEXT)");
        // room_master_table keeps the identity hash so that a later open can detect a file built
        // for a different schema. The value inserted on the next line must equal the first hash
        // passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0fa603bd11166b3ec8f49e019b5edbec')");
      }

      // Drops only the seven entity tables and leaves room_master_table in place. Then it tells
      // each registered callback that a destructive migration happened.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TopUp`");
        _db.execSQL("DROP TABLE IF EXISTS `Pin`");
        _db.execSQL("DROP TABLE IF EXISTS `Bill`");
        _db.execSQL("DROP TABLE IF EXISTS `InternetPackage`");
        _db.execSQL("DROP TABLE IF EXISTS `Antivirus`");
        _db.execSQL("DROP TABLE IF EXISTS `GiftCard`");
        _db.execSQL("DROP TABLE IF EXISTS `News`");
        // The null check lets this run when no callback list was set. The index loop reads the
        // size once and calls callbacks in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs on a newly created file after createAllTables, so the tables already exist and the
      // only work left is to forward the event to callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here. mDatabase is set first so the base class holds a live connection. Next
      // the invalidation tracker is bound to that connection. User callbacks run only after both,
      // so they can query tables and have observers notified.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes Room's full-text sync triggers before any migration runs, so that leftover
      // triggers do not fire while tables are rewritten.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table and compares it with what is read from the file.
      // Tables are checked in the fixed order TopUp, Pin, Bill, InternetPackage, Antivirus,
      // GiftCard, News. The first mismatch returns a failed result whose message shows the
      // expected and found info, and later tables go unchecked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 8 matches the eight columns put below. Keys are column names, so the
        // physical column order in the file does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsTopUp = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are: name, declared type, not-null flag, primary-key position,
        // default value and a source marker. The position is 1 for id and 0 for every column
        // outside the key.
        _columnsTopUp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTopUp.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("cellphone", new TableInfo.Column("cellphone", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        // The foreign-key and index sets are empty, so equals passes only if the file's table also
        // has no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopUp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopUp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopUp = new TableInfo("TopUp", _columnsTopUp, _foreignKeysTopUp, _indicesTopUp);
        // Reads the live table's columns, foreign keys and indices from the open file, for
        // comparison with the expected info built above.
        final TableInfo _existingTopUp = TableInfo.read(_db, "TopUp");
        // For example, if the file's TopUp table lacked purchase_type, the found info would hold 7
        // columns against 8 expected. equals would then be false, and validation would stop here
        // with a message naming TopUp.
        if (! _infoTopUp.equals(_existingTopUp)) {
          return new RoomOpenHelper.ValidationResult(false, "TopUp(com.brineno.app.charge.roomHelper.TopUp).\n"
                  + " Expected:\n" + _infoTopUp + "\n"
                  + " Found:\n" + _existingTopUp);
        }
        // Pin keeps the TopUp columns except cellphone and adds pin_code, serial and count, giving
        // ten columns and hence capacity 10.
        final HashMap<String, TableInfo.Column> _columnsPin = new HashMap<String, TableInfo.Column>(10);
        _columnsPin.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPin.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsPin.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsPin.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, 1));
        _columnsPin.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsPin.put("pin_code", new TableInfo.Column("pin_code", "TEXT", false, 0, null, 1));
        _columnsPin.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, 1));
        _columnsPin.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, 1));
        _columnsPin.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsPin.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPin = new TableInfo("Pin", _columnsPin, _foreignKeysPin, _indicesPin);
        final TableInfo _existingPin = TableInfo.read(_db, "Pin");
        if (! _infoPin.equals(_existingPin)) {
          return new RoomOpenHelper.ValidationResult(false, "Pin(com.brineno.app.charge.roomHelper.Pin).\n"
                  + " Expected:\n" + _infoPin + "\n"
                  + " Found:\n" + _existingPin);
        }
        // Bill swaps operator and cellphone for type, bill_id and payment_id, giving nine columns.
        final HashMap<String, TableInfo.Column> _columnsBill = new HashMap<String, TableInfo.Column>(9);
        _columnsBill.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBill.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsBill.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsBill.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsBill.put("bill_id", new TableInfo.Column("bill_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("payment_id", new TableInfo.Column("payment_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsBill.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBill = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBill = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBill = new TableInfo("Bill", _columnsBill, _foreignKeysBill, _indicesBill);
        final TableInfo _existingBill = TableInfo.read(_db, "Bill");
        if (! _infoBill.equals(_existingBill)) {
          return new RoomOpenHelper.ValidationResult(false, "Bill(com.brineno.app.charge.roomHelper.Bill).\n"
                  + " Expected:\n" + _infoBill + "\n"
                  + " Found:\n" + _existingBill);
        }
        // InternetPackage puts package_type and package_id in place of operator, giving nine
        // columns.
        final HashMap<String, TableInfo.Column> _columnsInternetPackage = new HashMap<String, TableInfo.Column>(9);
        _columnsInternetPackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInternetPackage.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("package_type", new TableInfo.Column("package_type", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("package_id", new TableInfo.Column("package_id", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("cellphone", new TableInfo.Column("cellphone", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInternetPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInternetPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInternetPackage = new TableInfo("InternetPackage", _columnsInternetPackage, _foreignKeysInternetPackage, _indicesInternetPackage);
        final TableInfo _existingInternetPackage = TableInfo.read(_db, "InternetPackage");
        if (! _infoInternetPackage.equals(_existingInternetPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "InternetPackage(com.brineno.app.charge.roomHelper.InternetPackage).\n"
                  + " Expected:\n" + _infoInternetPackage + "\n"
                  + " Found:\n" + _existingInternetPackage);
        }
        // Antivirus and GiftCard share the same eleven column names. Here the key is spelled
        // pinCode, unlike Pin's pin_code, and it must match the CREATE statement exactly for
        // validation to pass.
        final HashMap<String, TableInfo.Column> _columnsAntivirus = new HashMap<String, TableInfo.Column>(11);
        _columnsAntivirus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAntivirus.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntivirus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntivirus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntivirus = new TableInfo("Antivirus", _columnsAntivirus, _foreignKeysAntivirus, _indicesAntivirus);
        final TableInfo _existingAntivirus = TableInfo.read(_db, "Antivirus");
        if (! _infoAntivirus.equals(_existingAntivirus)) {
          return new RoomOpenHelper.ValidationResult(false, "Antivirus(com.brineno.app.charge.roomHelper.Antivirus).\n"
                  + " Expected:\n" + _infoAntivirus + "\n"
                  + " Found:\n" + _existingAntivirus);
        }
        // GiftCard has the same eleven-column layout as Antivirus, but each table is compared on
        // its own, so a change to one needs its own matching change here.
        final HashMap<String, TableInfo.Column> _columnsGiftCard = new HashMap<String, TableInfo.Column>(11);
        _columnsGiftCard.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGiftCard.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("ref_id", new TableInfo.Column("ref_id", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("purchase_type", new TableInfo.Column("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGiftCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGiftCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGiftCard = new TableInfo("GiftCard", _columnsGiftCard, _foreignKeysGiftCard, _indicesGiftCard);
        final TableInfo _existingGiftCard = TableInfo.read(_db, "GiftCard");
        if (! _infoGiftCard.equals(_existingGiftCard)) {
          return new RoomOpenHelper.ValidationResult(false, "GiftCard(com.brineno.app.charge.roomHelper.GiftCard).\n"
                  + " Expected:\n" + _infoGiftCard + "\n"
                  + " Found:\n" + _existingGiftCard);
        }
        // News has no status, ref_id or purchase_type columns. Its five columns include is_read,
        // stored as TEXT.
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(5);
        _columnsNews.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNews.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsNews.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsNews.put("is_read", new TableInfo.Column("is_read", "TEXT", false, 0, null, 1));
        _columnsNews.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNews = new TableInfo("News", _columnsNews, _foreignKeysNews, _indicesNews);
        final TableInfo _existingNews = TableInfo.read(_db, "News");
        if (! _infoNews.equals(_existingNews)) {
          return new RoomOpenHelper.ValidationResult(false, "News(com.brineno.app.charge.roomHelper.News).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        // Reached only when all seven tables matched. A valid result carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "0fa603bd11166b3ec8f49e019b5edbec", "e74316ed9bd6d7eedf9233491d593e35");
    // The RoomOpenHelper becomes the SQLite callback and the configured name selects the file. The
    // factory taken from the configuration decides which helper implementation is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context)
        .name(_config.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = _config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // These table names must match the CREATE statements above exactly, because the tracker watches
  // them to notify observers after writes. Both maps are empty, so no name is tracked through a
  // shadow table or a view.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TopUp","Pin","Bill","InternetPackage","Antivirus","GiftCard","News");
  }

  // Deletes every row from all seven tables but keeps the tables and room_master_table.
  // assertNotMainThread rejects a main-thread call unless the base class was set up to allow it.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If one throws, setTransactionSuccessful is skipped and
      // the endTransaction in finally rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TopUp`");
      _db.execSQL("DELETE FROM `Pin`");
      _db.execSQL("DELETE FROM `Bill`");
      _db.execSQL("DELETE FROM `InternetPackage`");
      _db.execSQL("DELETE FROM `Antivirus`");
      _db.execSQL("DELETE FROM `GiftCard`");
      _db.execSQL("DELETE FROM `News`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, so this method never leaves its own
      // transaction open.
      super.endTransaction();
      // A full WAL checkpoint copies pending log pages into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. The step is therefore skipped when an enclosing
      // transaction is still open, for example when clearAllTables is called from within another
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports, so the base class
  // can check that each required converter was supplied. ItemDao is keyed to the list from
  // NewsDaoImpl.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TopUpDao.class, TopUpDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PinDao.class, PinDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BillDao.class, BillDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InternetPackageDao.class, InternetPackageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AntivirusDao.class, AntivirusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GiftCardDao.class, GiftCardDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, NewsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty list, so no auto migration is declared.
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // No auto-migration spec classes are required, which agrees with the empty list above.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Uses double-checked lazy creation. The unlocked read serves every call after the first, and
  // the second null check inside the lock stops two racing threads from each building a DAO. The
  // DAO receives this database instance.
  @Override
  public TopUpDao topUpDao() {
    if (_topUpDao != null) {
      return _topUpDao;
    } else {
      // Locks on the database instance itself, so all seven getters share one lock, and each takes
      // it only before its DAO is cached.
      synchronized(this) {
        if(_topUpDao == null) {
          _topUpDao = new TopUpDaoImpl(this);
        }
        return _topUpDao;
      }
    }
  }

  // Uses the same lazy, lock-guarded creation as topUpDao; PinDaoImpl is built at most once per
  // database instance.
  @Override
  public PinDao pinDao() {
    if (_pinDao != null) {
      return _pinDao;
    } else {
      synchronized(this) {
        if(_pinDao == null) {
          _pinDao = new PinDaoImpl(this);
        }
        return _pinDao;
      }
    }
  }

  // Uses the same pattern, caching BillDao_Impl in _billDao.
  @Override
  public BillDao billDao() {
    if (_billDao != null) {
      return _billDao;
    } else {
      synchronized(this) {
        if(_billDao == null) {
          _billDao = new BillDao_Impl(this);
        }
        return _billDao;
      }
    }
  }

  // Uses the same pattern, caching InternetPackageDao_Impl in _internetPackageDao.
  @Override
  public InternetPackageDao internetPackageDao() {
    if (_internetPackageDao != null) {
      return _internetPackageDao;
    } else {
      synchronized(this) {
        if(_internetPackageDao == null) {
          _internetPackageDao = new InternetPackageDao_Impl(this);
        }
        return _internetPackageDao;
      }
    }
  }

  // Uses the same pattern, caching AntivirusDao_Impl in _antivirusDao.
  @Override
  public AntivirusDao antivirusDao() {
    if (_antivirusDao != null) {
      return _antivirusDao;
    } else {
      synchronized(this) {
        if(_antivirusDao == null) {
          _antivirusDao = new AntivirusDao_Impl(this);
        }
        return _antivirusDao;
      }
    }
  }

  // Uses the same pattern, caching GiftCardDao_Impl in _giftCardDao.
  @Override
  public GiftCardDao giftCardDao() {
    if (_giftCardDao != null) {
      return _giftCardDao;
    } else {
      synchronized(this) {
        if(_giftCardDao == null) {
          _giftCardDao = new GiftCardDao_Impl(this);
        }
        return _giftCardDao;
      }
    }
  }

  // The declared return type is ItemDao while the backing class is NewsDaoImpl. It is cached in
  // _newsDao under the same lock as the other DAOs.
  @Override
  public ItemDao newsDao() {
    if (_newsDao != null) {
      return _newsDao;
    } else {
      synchronized(this) {
        if(_newsDao == null) {
          _newsDao = new NewsDaoImpl(this);
        }
        return _newsDao;
      }
    }
  }
}
