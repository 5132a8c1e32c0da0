/*
 * Maps ClickRecord entities to the "USER_ACTIONS_INFO" table for greenDAO, whose AbstractDao base
 * calls these hooks. The Long id is the "_id" key and may be null. When it is null it is left
 * unbound on insert, and the id SQLite assigns is then written back into the entity. Rows are read
 * either into a new ClickRecord through its constructor or into an existing one through setters,
 * and both paths use the same column offsets as the bind methods.
 */
package com.pelledor.carbluetooth.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** DAO for table "USER_ACTIONS_INFO". */
public class UserActionsInfoDao extends org.greenrobot.greendao.AbstractDao<ClickRecord, Long> {

  public static final String TABLENAME = "USER_ACTIONS_INFO";

  /** Properties of entity ClickRecord.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * The ordinal is the column position and cursor offset; the bind index is one higher.
     */
    public final static org.greenrobot.greendao.Property ID = new org.greenrobot.greendao.Property(0, Long.class, "ID", true, "_id");
    public final static org.greenrobot.greendao.Property DeviceID = new org.greenrobot.greendao.Property(1, String.class, "deviceID", false, "DEVICE_ID");
    public final static org.greenrobot.greendao.Property EventID = new org.greenrobot.greendao.Property(2, int.class, "eventID", false, "EVENT_ID");
    public final static org.greenrobot.greendao.Property Operation = new org.greenrobot.greendao.Property(3, String.class, "operation", false, "OPERATION");
    public final static org.greenrobot.greendao.Property Service = new org.greenrobot.greendao.Property(4, String.class, "service", false, "SERVICE");
    public final static org.greenrobot.greendao.Property ClickNum = new org.greenrobot.greendao.Property(5, int.class, "clickNum", false, "CLICK_NUM");
    public final static org.greenrobot.greendao.Property DateTime = new org.greenrobot.greendao.Property(6, String.class, "dateTime", false, "DATE_TIME");
    public final static org.greenrobot.greendao.Property Location = new org.greenrobot.greendao.Property(7, String.class, "location", false, "LOCATION");
  }


  public UserActionsInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }
  
  /** Creates the underlying database table. */
  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    // "_id" is an INTEGER PRIMARY KEY without NOT NULL, so inserting NULL makes SQLite assign a
    // fresh row id. DATE_TIME is NOT NULL, and the bind methods always bind it.
    db.execSQL("CREATE TABLE " + constraint + "\"USER_ACTIONS_INFO\" (" + //
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: ID
        "\"DEVICE_ID\" TEXT," + // 1: deviceID
        "\"EVENT_ID\" INTEGER NOT NULL ," + // 2: eventID
        "\"OPERATION\" TEXT," + // 3: operation
        "\"SERVICE\" TEXT," + // 4: service
        "\"CLICK_NUM\" INTEGER NOT NULL ," + // 5: clickNum
        "\"DATE_TIME\" TEXT NOT NULL ," + // 6: dateTime
        "\"LOCATION\" TEXT);"); // 7: location
  }

  /** Drops the underlying database table. */
  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIONS_INFO\"";
    db.execSQL(sql);
  }

  public Long readKey(Cursor cursor, int offset) {
    // Unlike the other columns, the key can be null here, since the id is a nullable Long.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  public Long getKey(ClickRecord entity) {
    return entity != null ? entity.getId() : null;
  }

  protected final Long setKey(ClickRecord entity, long key) {
    // Stores the given key in the entity and returns it; updateKeyAfterInsert uses this to copy an
    // id generated by SQLite back onto the entity.
    entity.setId(key);
    return key;
  }

  @Override
  protected Long updateKeyAfterInsert(ClickRecord entity, long key) {
    return setKey(entity, key);
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO run updates on these records as well as inserts.
    return true;
  }

  public ClickRecord readEntity(Cursor cursor, int offset) {
    // The constructor arguments follow the column order. The two int columns and the date-time are
    // read without null checks because they are declared NOT NULL.
    ClickRecord entity = new ClickRecord( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
        cursor.getInt(offset + 2), // eventID
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // operation
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // service
        cursor.getInt(offset + 5), // clickNum
        cursor.getString(offset + 6), // dateTime
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // location
    );
    return entity;
  }

  @Override
  protected void readEntity(Cursor cursor, ClickRecord entity, int offset) {
    // Fills an existing entity with the same offsets and null handling as the constructor path
    // above.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setEventId(cursor.getInt(offset + 2));
    entity.setOperation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setService(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setClickNum(cursor.getInt(offset + 5));
    entity.setDateTime(cursor.getString(offset + 6));
    entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
  }

  protected final void bindValues(SQLiteStatement stmt, ClickRecord entity) {
    // Clearing first stops a value from the previous entity staying bound at an index whose field
    // is now null.
    stmt.clearBindings();
 
    Long ID = entity.getId();
    // A null id stays unbound, so SQLite generates the key on insert.
    if (ID != null) {
      stmt.bindLong(1, ID);
    }

    String deviceID = entity.getDeviceId();
    if (deviceID != null) {
      stmt.bindString(2, deviceID);
    }
    stmt.bindLong(3, entity.getEventId());
 
    String operation = entity.getOperation();
    if (operation != null) {
      stmt.bindString(4, operation);
    }
 
    String service = entity.getService();
    if (service != null) {
      stmt.bindString(5, service);
    }
    stmt.bindLong(6, entity.getClickNum());
    // The date-time is bound without a null check; on Android, bindString rejects a null value, so
    // every record must have a date-time before it is written.
    stmt.bindString(7, entity.getDateTime());
 
    String location = entity.getLocation();
    if (location != null) {
      stmt.bindString(8, location);
    }
  }

  /**
   * Same bindings as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper; the
   * two must be kept the same.
   */
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ClickRecord entity) {
    stmt.clearBindings();
 
    Long ID = entity.getId();
    if (ID != null) {
      stmt.bindLong(1, ID);
    }
 
    String deviceID = entity.getDeviceId();
    if (deviceID != null) {
      stmt.bindString(2, deviceID);
    }
    stmt.bindLong(3, entity.getEventId());
 
    String operation = entity.getOperation();
    if (operation != null) {
      stmt.bindString(4, operation);
    }
 
    String service = entity.getService();
    if (service != null) {
      stmt.bindString(5, service);
    }
    stmt.bindLong(6, entity.getClickNum());
    stmt.bindString(7, entity.getDateTime());
 
    String location = entity.getLocation();
    if (location != null) {
      stmt.bindString(8, location);
    }
  }

  @Override
  protected boolean hasKey(ClickRecord entity) {
    // A record has a key only once its id is set, either by the caller or after an insert.
    return entity.getId() != null;
  }

}
