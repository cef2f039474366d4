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

import l2.c_2;
import l2.f_2;
import m2.g_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChrDatabase_Impl extends ChrDatabase {
  private volatile TopUpDao _topUpDao;

  private volatile PinDao _pinDao;

  private volatile BillDao _billDao;

  private volatile InternetPackageDao _internetPackageDao;

  private volatile AntivirusDao _antivirusDao;

  private volatile GiftCardDao _giftCardDao;

  private volatile ItemDao _newsDao;

  @Override
  protected m2.h_2 createOpenHelper(DatabaseConfiguration _config) {
    // Version 2 is passed to the delegate; raising it without a migration path makes Room fall
    // back to its own configured behaviour for mismatched versions.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(g_2 _db) {
        // Every column except id is nullable TEXT, including amount and count, so numeric values
        // are stored and compared as strings.
        _db.q("CREATE TABLE IF NOT EXISTS `TopUp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `operator` TEXT, `amount` TEXT, `cellphone` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `Pin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `operator` TEXT, `amount` TEXT, `pin_code` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `Bill` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `type` TEXT, `amount` TEXT, `bill_id` TEXT, `payment_id` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `InternetPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `package_type` TEXT, `package_id` TEXT, `amount` TEXT, `cellphone` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `Antivirus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `name` TEXT, `type` TEXT, `amount` TEXT, `pinCode` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `GiftCard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `ref_id` TEXT, `name` TEXT, `type` TEXT, `amount` TEXT, `pinCode` TEXT, `serial` TEXT, `count` TEXT, `date_time` TEXT, `purchase_type` TEXT)");
        _db.q("CREATE TABLE IF NOT EXISTS `News` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `is_read` TEXT, `date_time` TEXT)");
        // Room's bookkeeping table holds a single row with id 42 carrying the schema identity
        // hash.
        _db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to the helper below; Room
        // compares them on open and refuses a database whose stored hash differs.
        _db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0fa603bd11166b3ec8f49e019b5edbec')");
      }

      // Called on destructive migration; drops the seven entity tables but not room_master_table,
      // then notifies registered callbacks.
      @Override
      public void dropAllTables(g_2 _db) {
        _db.q("DROP TABLE IF EXISTS `TopUp`");
        _db.q("DROP TABLE IF EXISTS `Pin`");
        _db.q("DROP TABLE IF EXISTS `Bill`");
        _db.q("DROP TABLE IF EXISTS `InternetPackage`");
        _db.q("DROP TABLE IF EXISTS `Antivirus`");
        _db.q("DROP TABLE IF EXISTS `GiftCard`");
        _db.q("DROP TABLE IF EXISTS `News`");
        // mCallbacks may be null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(g_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The database reference must be stored and the invalidation tracker set up before callbacks
      // run, so callbacks can already query and observe tables.
      @Override
      public void onOpen(g_2 _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations start on the raw database handle.
      @Override
      public void onPreMigrate(g_2 _db) {
        c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(g_2 _db) {
        // Each expected column is described as name, type, not-null flag, primary key position,
        // default and origin; id is the only not-null column and primary key position 1.
        final HashMap<String, f_2.a_2> _columnsTopUp = new HashMap<String, f_2.a_2>(8);
        _columnsTopUp.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTopUp.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("operator", new f_2.a_2("operator", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("cellphone", new f_2.a_2("cellphone", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsTopUp.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysTopUp = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesTopUp = new HashSet<f_2.d_2>(0);
        final f_2 _infoTopUp = new f_2("TopUp", _columnsTopUp, _foreignKeysTopUp, _indicesTopUp);
        // Reads the live table description from the open database so it can be compared with the
        // expected one.
        final f_2 _existingTopUp = f_2.a(_db, "TopUp");
        // Any difference in columns, types, nullability, keys or indices from what is on disk
        // makes validation fail and the open aborts with this Expected/Found message.
        if (! _infoTopUp.equals(_existingTopUp)) {
          return new RoomOpenHelper.ValidationResult(false, "TopUp(com.brineno.app.charge.roomHelper.TopUp).\n"
                  + " Expected:\n" + _infoTopUp + "\n"
                  + " Found:\n" + _existingTopUp);
        }
        final HashMap<String, f_2.a_2> _columnsPin = new HashMap<String, f_2.a_2>(10);
        _columnsPin.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPin.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsPin.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsPin.put("operator", new f_2.a_2("operator", "TEXT", false, 0, null, 1));
        _columnsPin.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsPin.put("pin_code", new f_2.a_2("pin_code", "TEXT", false, 0, null, 1));
        _columnsPin.put("serial", new f_2.a_2("serial", "TEXT", false, 0, null, 1));
        _columnsPin.put("count", new f_2.a_2("count", "TEXT", false, 0, null, 1));
        _columnsPin.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsPin.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysPin = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesPin = new HashSet<f_2.d_2>(0);
        final f_2 _infoPin = new f_2("Pin", _columnsPin, _foreignKeysPin, _indicesPin);
        final f_2 _existingPin = f_2.a(_db, "Pin");
        if (! _infoPin.equals(_existingPin)) {
          return new RoomOpenHelper.ValidationResult(false, "Pin(com.brineno.app.charge.roomHelper.Pin).\n"
                  + " Expected:\n" + _infoPin + "\n"
                  + " Found:\n" + _existingPin);
        }
        final HashMap<String, f_2.a_2> _columnsBill = new HashMap<String, f_2.a_2>(9);
        _columnsBill.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsBill.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsBill.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("type", new f_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsBill.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsBill.put("bill_id", new f_2.a_2("bill_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("payment_id", new f_2.a_2("payment_id", "TEXT", false, 0, null, 1));
        _columnsBill.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsBill.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysBill = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesBill = new HashSet<f_2.d_2>(0);
        final f_2 _infoBill = new f_2("Bill", _columnsBill, _foreignKeysBill, _indicesBill);
        final f_2 _existingBill = f_2.a(_db, "Bill");
        if (! _infoBill.equals(_existingBill)) {
          return new RoomOpenHelper.ValidationResult(false, "Bill(com.brineno.app.charge.roomHelper.Bill).\n"
                  + " Expected:\n" + _infoBill + "\n"
                  + " Found:\n" + _existingBill);
        }
        final HashMap<String, f_2.a_2> _columnsInternetPackage = new HashMap<String, f_2.a_2>(9);
        _columnsInternetPackage.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsInternetPackage.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("package_type", new f_2.a_2("package_type", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("package_id", new f_2.a_2("package_id", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("cellphone", new f_2.a_2("cellphone", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsInternetPackage.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysInternetPackage = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesInternetPackage = new HashSet<f_2.d_2>(0);
        final f_2 _infoInternetPackage = new f_2("InternetPackage", _columnsInternetPackage, _foreignKeysInternetPackage, _indicesInternetPackage);
        final f_2 _existingInternetPackage = f_2.a(_db, "InternetPackage");
        if (! _infoInternetPackage.equals(_existingInternetPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "InternetPackage(com.brineno.app.charge.roomHelper.InternetPackage).\n"
                  + " Expected:\n" + _infoInternetPackage + "\n"
                  + " Found:\n" + _existingInternetPackage);
        }
        final HashMap<String, f_2.a_2> _columnsAntivirus = new HashMap<String, f_2.a_2>(11);
        _columnsAntivirus.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAntivirus.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("name", new f_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("type", new f_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("pinCode", new f_2.a_2("pinCode", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("serial", new f_2.a_2("serial", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("count", new f_2.a_2("count", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsAntivirus.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysAntivirus = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesAntivirus = new HashSet<f_2.d_2>(0);
        final f_2 _infoAntivirus = new f_2("Antivirus", _columnsAntivirus, _foreignKeysAntivirus, _indicesAntivirus);
        final f_2 _existingAntivirus = f_2.a(_db, "Antivirus");
        if (! _infoAntivirus.equals(_existingAntivirus)) {
          return new RoomOpenHelper.ValidationResult(false, "Antivirus(com.brineno.app.charge.roomHelper.Antivirus).\n"
                  + " Expected:\n" + _infoAntivirus + "\n"
                  + " Found:\n" + _existingAntivirus);
        }
        final HashMap<String, f_2.a_2> _columnsGiftCard = new HashMap<String, f_2.a_2>(11);
        _columnsGiftCard.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsGiftCard.put("status", new f_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("ref_id", new f_2.a_2("ref_id", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("name", new f_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("type", new f_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("amount", new f_2.a_2("amount", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("pinCode", new f_2.a_2("pinCode", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("serial", new f_2.a_2("serial", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("count", new f_2.a_2("count", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        _columnsGiftCard.put("purchase_type", new f_2.a_2("purchase_type", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysGiftCard = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesGiftCard = new HashSet<f_2.d_2>(0);
        final f_2 _infoGiftCard = new f_2("GiftCard", _columnsGiftCard, _foreignKeysGiftCard, _indicesGiftCard);
        final f_2 _existingGiftCard = f_2.a(_db, "GiftCard");
        if (! _infoGiftCard.equals(_existingGiftCard)) {
          return new RoomOpenHelper.ValidationResult(false, "GiftCard(com.brineno.app.charge.roomHelper.GiftCard).\n"
                  + " Expected:\n" + _infoGiftCard + "\n"
                  + " Found:\n" + _existingGiftCard);
        }
        final HashMap<String, f_2.a_2> _columnsNews = new HashMap<String, f_2.a_2>(5);
        _columnsNews.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNews.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsNews.put("content", new f_2.a_2("content", "TEXT", false, 0, null, 1));
        _columnsNews.put("is_read", new f_2.a_2("is_read", "TEXT", false, 0, null, 1));
        _columnsNews.put("date_time", new f_2.a_2("date_time", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysNews = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesNews = new HashSet<f_2.d_2>(0);
        final f_2 _infoNews = new f_2("News", _columnsNews, _foreignKeysNews, _indicesNews);
        final f_2 _existingNews = f_2.a(_db, "News");
        if (! _infoNews.equals(_existingNews)) {
          return new RoomOpenHelper.ValidationResult(false, "News(com.brineno.app.charge.roomHelper.News).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        // Reached only when all seven tables matched; the first mismatching table returns early,
        // so later tables are not checked.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(g_2 _db) {
      }
    }, "0fa603bd11166b3ec8f49e019b5edbec", "e74316ed9bd6d7eedf9233491d593e35");
    // Builds the open-helper configuration from the builder's context and database name, with the
    // Room helper above as its callback.
    final m2.h_2.b_2 _sqliteConfig = m2.h_2.b_2.a(_config.context)
        .c(_config.name)
        .b(_openHelper)
        .a();
    final m2.h_2 _helper = _config.sqliteOpenHelperFactory.a(_sqliteConfig);
    return _helper;
  }

  // Observers are notified for changes to exactly these seven tables; a new entity table must be
  // added here or its changes will not trigger observers.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TopUp","Pin","Bill","InternetPackage","Antivirus","GiftCard","News");
  }

  // Maps each DAO interface to the type converters its implementation needs so Room can check they
  // were supplied.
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

  // No automatic migrations are declared, so the list is always empty.
  @Override
  public List<k2.b_2> getAutoMigrations(Map<Class<? extends k2.a_2>, k2.a_2> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // Empty because there are no auto migrations needing a spec.
  @Override
  public Set<Class<? extends k2.a_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends k2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  // Double-checked lazy creation: the volatile field lets the fast path skip locking, and the
  // second null check under the lock ensures only one DAO instance is ever built per database.
  @Override
  public TopUpDao topUpDao() {
    if (_topUpDao != null) {
      return _topUpDao;
    } else {
      synchronized(this) {
        if(_topUpDao == null) {
          _topUpDao = new TopUpDaoImpl(this);
        }
        return _topUpDao;
      }
    }
  }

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

  // Returns the DAO for the News table even though the method is named for news and typed as
  // ItemDao.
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
