/*
 * Sets up the greenDAO schema for MsgDao and UserActionsInfoDao at schema version 25.
 * createAllTables and dropAllTables run each DAO's table statement in turn. OpenHelper creates the
 * tables for a new database, and DevOpenHelper drops and recreates them on a version change,
 * discarding stored rows. A DaoMaster registers both DAO classes, and newSession hands their
 * configs to a DaoSession.
 */
package com.pelledor.carbluetooth.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    /**
     * Raising this makes existing databases go through onUpgrade, which in DevOpenHelper wipes
     * both tables.
     */
    public static final int SCHEMA_VERSION = 25;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        MsgDao.createTable(db, ifNotExists);
        UserActionsInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        MsgDao.dropTable(db, ifExists);
        UserActionsInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because the tables are expected to be absent here: this runs on
            // a new database, or from DevOpenHelper after both tables are dropped.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables must be dropped first: onCreate(db) recreates them with ifNotExists false, and that
            // CREATE fails on a table that still exists.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.database.StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap. DaoSession looks up exactly
        // these two, so a DAO added to the schema must be registered here too.
        registerDaoClass(MsgDao.class);
        registerDaoClass(UserActionsInfoDao.class);
    }
    
    public DaoSession newSession() {
        // With Session scope, each session caches the entities it loads by key.
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
