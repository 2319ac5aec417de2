/*
 * Builds the database that holds the devices and card tables. It opens the SQLite file through a
 * RoomOpenHelper whose delegate creates the schema, checks it after migrations and turns on
 * foreign keys at each open. It also hands out one lazily built DAO of each kind, and each DAO
 * runs its queries and transactions through this instance. The SQL in createAllTables, the
 * expected TableInfo in validateMigration and the identity hash must all describe the same schema,
 * so a change to one needs the others changed with it.
 */
package com.sellaza.evboxconnect.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sellaza.evboxconnect.data.db.card.CardDao;
import com.sellaza.evboxconnect.data.db.card.CardDaoImpl;
import com.sellaza.evboxconnect.data.db.device.DeviceDao;
import com.sellaza.evboxconnect.data.db.device.DeviceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class EVBRoomDatabase_Impl extends EVBRoomDatabase {
    /**
     * Set once, under the lock in getDeviceDao(); volatile so a thread that skips the lock still
     * sees the fully built DAO.
     */
    private volatile DeviceDao _deviceDao;

    /**
     * Same lazy, set-once pattern as _deviceDao, filled by getCardDao().
     */
    private volatile CardDao _cardDao;

    @Override
    public CardDao getCardDao() {
        // Double-checked locking: the unlocked read is the fast path, and the second check inside
        // synchronized stops two threads that both saw null from building two CardDaoImpl
        // instances.
        if (_cardDao != null) {
            return _cardDao;
        } else {
            synchronized(this) {
                if(_cardDao == null) {
                    _cardDao = new CardDaoImpl(this);
                }
                return _cardDao;
            }
        }
    }

    @Override
    public DeviceDao getDeviceDao() {
        // Same pattern as getCardDao(); both getters lock on this database object.
        if (_deviceDao != null) {
            return _deviceDao;
        } else {
            synchronized(this) {
                if(_deviceDao == null) {
                    _deviceDao = new DeviceDao_Impl(this);
                }
                return _deviceDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // Cards are deleted before devices, so no card row is ever left pointing at a device that
        // is already gone.
        _db.execSQL("DELETE FROM `card`");
        _db.execSQL("DELETE FROM `devices`");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Registers the two data tables by name so observers of either one hear of writes; the
        // empty maps mean there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "devices","card");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 3. The identity hash passed after this delegate must equal the hash
        // written into room_master_table in createAllTables(db).
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // macAddress is the only key of devices; isEsp32 is NOT NULL and stored as
                // INTEGER, while lastUsed may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`macAddress` TEXT NOT NULL, `name` TEXT, `alias` TEXT, `authorization` TEXT, `lastUsed` INTEGER, `isEsp32` INTEGER NOT NULL, PRIMARY KEY(`macAddress`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `card` (`idTag` TEXT NOT NULL, `alias` TEXT, `deviceId` TEXT NOT NULL, PRIMARY KEY(`idTag`, `deviceId`), FOREIGN KEY(`deviceId`) REFERENCES `devices`(`macAddress`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Lets the per-device lookups, updates and deletes in CardDaoImpl find rows by
                // deviceId alone.
                db.execSQL("CREATE  INDEX `index_card_deviceId` ON `card` (`deviceId`)");
                db.execSQL("CREATE UNIQUE INDEX `index_card_idTag_deviceId` ON `card` (`idTag`, `deviceId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id keeps room_master_table at one row, which INSERT OR REPLACE
                // overwrites; this hash must equal the first hash passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7dc4428b43caf15bde1a0cba58fbc148')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `devices`");
                db.execSQL("DROP TABLE IF EXISTS `card`");
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase db) {
                // mCallbacks may be null, in which case no callback runs.
                if (EVBRoomDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = EVBRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        EVBRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // Stored first so the steps that follow, and any callback, work against the
                // connection just opened.
                EVBRoomDatabase_Impl.this.mDatabase = db;
                // SQLite starts each connection with foreign-key enforcement off, so without this
                // the card-to-devices key and its cascade would not apply.
                db.execSQL("PRAGMA foreign_keys = ON");
                EVBRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Callbacks run last, once foreign keys and invalidation tracking are already
                // active.
                if (EVBRoomDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = EVBRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        EVBRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(final SupportSQLiteDatabase _db) {
                // Each column is given as name, type, NOT NULL flag and primary-key position,
                // where 0 means not part of the key; macAddress at position 1 is the sole key
                // column.
                final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(6);
                _columnsDevices.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 1));
                _columnsDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsDevices.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
                _columnsDevices.put("authorization", new TableInfo.Column("authorization", "TEXT", false, 0));
                _columnsDevices.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", false, 0));
                _columnsDevices.put("isEsp32", new TableInfo.Column("isEsp32", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
                final TableInfo _existingDevices = TableInfo.read(_db, "devices");
                // TableInfo equality compares columns, foreign keys and indices, so any drift left
                // by a migration fails the open, with both layouts in the message.
                if (!_infoDevices.equals(_existingDevices)) {
                    throw new IllegalStateException("Migration didn't properly handle devices(com.sellaza.evboxconnect.data.db.device.DeviceEntity).\n"
                            + " Expected:\n" + _infoDevices + "\n"
                            + " Found:\n" + _existingDevices);
                }
                final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(3);
                _columnsCard.put("idTag", new TableInfo.Column("idTag", "TEXT", true, 1));
                _columnsCard.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
                // Positions 1 for idTag and 2 for deviceId encode the column order of PRIMARY
                // KEY(idTag, deviceId).
                _columnsCard.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action,
                // then the local and referenced columns, matching the FOREIGN KEY clause in
                // createAllTables.
                _foreignKeysCard.add(new TableInfo.ForeignKey("devices", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("macAddress")));
                final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(2);
                _indicesCard.add(new TableInfo.Index("index_card_deviceId", false, Arrays.asList("deviceId")));
                _indicesCard.add(new TableInfo.Index("index_card_idTag_deviceId", true, Arrays.asList("idTag", "deviceId")));
                final TableInfo _infoCard = new TableInfo("card", _columnsCard, _foreignKeysCard, _indicesCard);
                final TableInfo _existingCard = TableInfo.read(_db, "card");
                if (!_infoCard.equals(_existingCard)) {
                    throw new IllegalStateException("Migration didn't properly handle card(com.sellaza.evboxconnect.data.db.card.CardEntity).\n"
                            + " Expected:\n" + _infoCard + "\n"
                            + " Found:\n" + _existingCard);
                }
            }
        }, "7dc4428b43caf15bde1a0cba58fbc148", "89d81690e0e8993eb691cbe92c51ff92");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        // The file name comes from the configuration; the RoomOpenHelper registered as callback is
        // what runs the create, open and migration hooks above.
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openHelper);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
