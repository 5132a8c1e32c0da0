/*
 * Maps VoiceReply entities to the "Msg" table for greenDAO, whose AbstractDao base calls the
 * create, key, read and bind hooks here. The reply's timestamp is the row key, stored in the "_id"
 * column. Plain text and integer fields go straight to columns. Each structured field (link,
 * weather, song lists, stock, news and others) is turned into text by a VoiceReply converter when
 * written and parsed back when read. Reading and writing are both positional: the column order in
 * createTable, the Properties ordinals, the cursor offsets in fillEntity and the bind indices in
 * both bindValues methods must all change together.
 */
package com.pelledor.carbluetooth.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * DAO for table "Msg".
 */
public class MsgDao extends org.greenrobot.greendao.AbstractDao<VoiceReply, Long> {

  public static final String TABLENAME = "Msg";
  /**
   * One converter per structured column; format() turns the field into the text that is bound, and
   * parse() rebuilds the field from that text in fillEntity.
   */
  private final VoiceReply.InfoConverter urlConverter = new VoiceReply.InfoConverter();
  private final VoiceReply.WeatherConverter weatherConverter = new VoiceReply.WeatherConverter();
  private final VoiceReply.SongConverter songListConverter = new VoiceReply.SongConverter();
  private final VoiceReply.StockConverter stockConverter = new VoiceReply.StockConverter();
  private final VoiceReply.NewsConverter newsListConverter = new VoiceReply.NewsConverter();
  private final VoiceReply.RestaurantConverter restaurantListConverter = new VoiceReply.RestaurantConverter();
  private final VoiceReply.NearbyPlaceConverter nearByListConverter = new VoiceReply.NearbyPlaceConverter();
  private final VoiceReply.CandidateConverter candidateListConverter = new VoiceReply.CandidateConverter();
  private final VoiceReply.TrackConverter fmListConverter = new VoiceReply.TrackConverter();
  private final VoiceReply.SongInfoConverter childListConverter = new VoiceReply.SongInfoConverter();

  /**
   * Properties of entity Msg.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * Each ordinal is the column's position in the table and its cursor offset in fillEntity; the
     * matching bind index is the ordinal plus one.
     */
    public final static org.greenrobot.greendao.Property Data = new org.greenrobot.greendao.Property(0, String.class, "data", false, "DATA");
    /**
     * The entity's timestamp is the primary key, so two replies with the same timestamp map to the
     * same "_id" row.
     */
    public final static org.greenrobot.greendao.Property CreateTime = new org.greenrobot.greendao.Property(1, long.class, "createTime", true, "_id");
    public final static org.greenrobot.greendao.Property Type = new org.greenrobot.greendao.Property(2, int.class, "type", false, "TYPE");
    public final static org.greenrobot.greendao.Property TextRead = new org.greenrobot.greendao.Property(3, String.class, "textRead", false, "TEXT_READ");
    public final static org.greenrobot.greendao.Property ImageUrl = new org.greenrobot.greendao.Property(4, String.class, "imageUrl", false, "IMAGE_URL");
    public final static org.greenrobot.greendao.Property NearByName = new org.greenrobot.greendao.Property(5, String.class, "nearByName", false, "NEAR_BY_NAME");
    public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(6, String.class, "url", false, "URL");
    public final static org.greenrobot.greendao.Property Weather = new org.greenrobot.greendao.Property(7, String.class, "weather", false, "WEATHER");
    public final static org.greenrobot.greendao.Property SongList = new org.greenrobot.greendao.Property(8, String.class, "songList", false, "SONG_LIST");
    public final static org.greenrobot.greendao.Property Stock = new org.greenrobot.greendao.Property(9, String.class, "stock", false, "STOCK");
    public final static org.greenrobot.greendao.Property NewsList = new org.greenrobot.greendao.Property(10, String.class, "newsList", false, "NEWS_LIST");
    public final static org.greenrobot.greendao.Property RestaurantList = new org.greenrobot.greendao.Property(11, String.class, "restaurantList", false, "RESTAURANT_LIST");
    public final static org.greenrobot.greendao.Property NearByList = new org.greenrobot.greendao.Property(12, String.class, "nearByList", false, "NEAR_BY_LIST");
    public final static org.greenrobot.greendao.Property CandiateList = new org.greenrobot.greendao.Property(13, String.class, "candiateList", false, "CANDIATE_LIST");
    public final static org.greenrobot.greendao.Property FmList = new org.greenrobot.greendao.Property(14, String.class, "fmList", false, "FM_LIST");
    public final static org.greenrobot.greendao.Property ChildList = new org.greenrobot.greendao.Property(15, String.class, "childList", false, "CHILD_LIST");
  }


  public MsgDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
    // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "Msg" (...), so
    // calling it on an existing table does nothing rather than failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // The comment after each column gives its position; fillEntity reads by these positions, so
    // columns cannot be reordered here alone.
    db.execSQL("CREATE TABLE " + constraint + "\"Msg\" (" + //
        "\"DATA\" TEXT," + // 0: data
        "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: createTime
        "\"TYPE\" INTEGER NOT NULL ," + // 2: type
        "\"TEXT_READ\" TEXT," + // 3: textRead
        "\"IMAGE_URL\" TEXT," + // 4: imageUrl
        "\"NEAR_BY_NAME\" TEXT," + // 5: nearByName
        "\"URL\" TEXT," + // 6: url
        "\"WEATHER\" TEXT," + // 7: weather
        "\"SONG_LIST\" TEXT," + // 8: songList
        "\"STOCK\" TEXT," + // 9: stock
        "\"NEWS_LIST\" TEXT," + // 10: newsList
        "\"RESTAURANT_LIST\" TEXT," + // 11: restaurantList
        "\"NEAR_BY_LIST\" TEXT," + // 12: nearByList
        "\"CANDIATE_LIST\" TEXT," + // 13: candiateList
        "\"FM_LIST\" TEXT," + // 14: fmList
        "\"CHILD_LIST\" TEXT);"); // 15: childList
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
    // With ifExists false, dropping a table that is not there makes execSQL fail.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Msg\"";
    db.execSQL(sql);
  }

  public Long readKey(Cursor cursor, int offset) {
    // The key is the second column, so it sits at offset + 1; no null check is needed because
    // "_id" is declared NOT NULL.
    return cursor.getLong(offset + 1);
  }

  public Long getKey(VoiceReply entity) {
    // A null entity gives a null key instead of an exception.
    return entity != null ? entity.getTimestamp() : null;
  }

  protected final Long setKey(VoiceReply entity, long key) {
    // Writes the key into the timestamp, because the timestamp is the field mapped to "_id".
    entity.setTimestamp(key);
    return key;
  }

  @Override
  protected Long updateKeyAfterInsert(VoiceReply entity, long key) {
    // After an insert, greenDAO passes the row id; because "_id" is an INTEGER PRIMARY KEY, that
    // id equals the bound timestamp, so storing it back keeps the entity unchanged.
    return setKey(entity, key);
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO run updates on this entity as well as inserts.
    return true;
  }

  public VoiceReply readEntity(Cursor cursor, int offset) {
    // Builds a blank VoiceReply and lets fillEntity set every field, so both readEntity overloads
    // share one mapping.
    VoiceReply entity = new VoiceReply();
    fillEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  protected void readEntity(Cursor cursor, VoiceReply entity, int offset) {
    fillEntity(cursor, entity, offset);
  }

  public void fillEntity(Cursor cursor, VoiceReply entity, int offset) {
    // Each nullable column is checked with isNull first, so SQL NULL becomes Java null and the
    // converters never receive null text. Adding offset lets the same code read these columns when
    // they start later in a wider cursor.
    entity.setRawJson(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    // Timestamp and type are read without a null check because both columns are NOT NULL.
    entity.setTimestamp(cursor.getLong(offset + 1));
    entity.setType(cursor.getInt(offset + 2));
    entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    // Structured columns hold converter text; parse runs only when the column is non-null.
    entity.setInfo(cursor.isNull(offset + 6) ? null : urlConverter.parse(cursor.getString(offset + 6)));
    entity.setWeather(cursor.isNull(offset + 7) ? null : weatherConverter.parse(cursor.getString(offset + 7)));
    entity.setSongs(cursor.isNull(offset + 8) ? null : songListConverter.parse(cursor.getString(offset + 8)));
    entity.setStock(cursor.isNull(offset + 9) ? null : stockConverter.parse(cursor.getString(offset + 9)));
    entity.setNews(cursor.isNull(offset + 10) ? null : newsListConverter.parse(cursor.getString(offset + 10)));
    entity.setRestaurants(cursor.isNull(offset + 11) ? null : restaurantListConverter.parse(cursor.getString(offset + 11)));
    entity.setNearbyPlaces(cursor.isNull(offset + 12) ? null : nearByListConverter.parse(cursor.getString(offset + 12)));
    entity.setCandidates(cursor.isNull(offset + 13) ? null : candidateListConverter.parse(cursor.getString(offset + 13)));
    entity.setTracks(cursor.isNull(offset + 14) ? null : fmListConverter.parse(cursor.getString(offset + 14)));
    entity.setSongInfos(cursor.isNull(offset + 15) ? null : childListConverter.parse(cursor.getString(offset + 15)));
  }

  protected final void bindValues(SQLiteStatement stmt, VoiceReply entity) {
    // Clearing first matters because greenDAO reuses the statement: a field that is null below is
    // left unbound, SQLite treats it as NULL, and no value from the previous entity remains.
    stmt.clearBindings();

    String data = entity.getRawJson();
    if (data != null) {
      stmt.bindString(1, data);
    }
    // Bind indices are one-based, one above the ordinal; for example the timestamp has ordinal 1
    // and binds at index 2.
    stmt.bindLong(2, entity.getTimestamp());
    stmt.bindLong(3, entity.getType());

    String textRead = entity.getMessage();
    if (textRead != null) {
      stmt.bindString(4, textRead);
    }

    String imageUrl = entity.getImageUrl();
    if (imageUrl != null) {
      stmt.bindString(5, imageUrl);
    }

    String nearByName = entity.getCategory();
    if (nearByName != null) {
      stmt.bindString(6, nearByName);
    }

    // Each structured field is bound only when non-null, and then as the text its converter
    // produces; fillEntity parses that same text back.
    WebLink url = entity.getInfo();
    if (url != null) {
      stmt.bindString(7, urlConverter.format(url));
    }

    WeatherInfo weather = entity.getWeather();
    if (weather != null) {
      stmt.bindString(8, weatherConverter.format(weather));
    }

    List<MusicInfo> songList = entity.getSongList();
    if (songList != null) {
      stmt.bindString(9, songListConverter.format(songList));
    }

    StockQuote stock = entity.getStock();
    if (stock != null) {
      stmt.bindString(10, stockConverter.format(stock));
    }

    List<BannerItem> newsList = entity.getNews();
    if (newsList != null) {
      stmt.bindString(11, newsListConverter.format(newsList));
    }

    List<RestaurantItem> restaurantList = entity.getRestaurants();
    if (restaurantList != null) {
      stmt.bindString(12, restaurantListConverter.format(restaurantList));
    }

    List<NearbyItem> nearByList = entity.getNearbyPlaces();
    if (nearByList != null) {
      stmt.bindString(13, nearByListConverter.format(nearByList));
    }

    List<ItemInfo> candiateList = entity.getCandidates();
    if (candiateList != null) {
      stmt.bindString(14, candidateListConverter.format(candiateList));
    }

    List<Track> fmList = entity.getTracks();
    if (fmList != null) {
      stmt.bindString(15, fmListConverter.format(fmList));
    }

    List<SongInfo> childList = entity.getSongInfos();
    if (childList != null) {
      stmt.bindString(16, childListConverter.format(childList));
    }
  }

  /**
   * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement wrapper; the two must
   * bind the same indices in the same way.
   */
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, VoiceReply entity) {
    stmt.clearBindings();

    String data = entity.getRawJson();
    if (data != null) {
      stmt.bindString(1, data);
    }
    stmt.bindLong(2, entity.getTimestamp());
    stmt.bindLong(3, entity.getType());

    String textRead = entity.getMessage();
    if (textRead != null) {
      stmt.bindString(4, textRead);
    }

    String imageUrl = entity.getImageUrl();
    if (imageUrl != null) {
      stmt.bindString(5, imageUrl);
    }

    String nearByName = entity.getCategory();
    if (nearByName != null) {
      stmt.bindString(6, nearByName);
    }

    WebLink url = entity.getInfo();
    if (url != null) {
      stmt.bindString(7, urlConverter.format(url));
    }

    WeatherInfo weather = entity.getWeather();
    if (weather != null) {
      stmt.bindString(8, weatherConverter.format(weather));
    }

    List<MusicInfo> songList = entity.getSongList();
    if (songList != null) {
      stmt.bindString(9, songListConverter.format(songList));
    }

    StockQuote stock = entity.getStock();
    if (stock != null) {
      stmt.bindString(10, stockConverter.format(stock));
    }

    List<BannerItem> newsList = entity.getNews();
    if (newsList != null) {
      stmt.bindString(11, newsListConverter.format(newsList));
    }

    List<RestaurantItem> restaurantList = entity.getRestaurants();
    if (restaurantList != null) {
      stmt.bindString(12, restaurantListConverter.format(restaurantList));
    }

    List<NearbyItem> nearByList = entity.getNearbyPlaces();
    if (nearByList != null) {
      stmt.bindString(13, nearByListConverter.format(nearByList));
    }

    List<ItemInfo> candiateList = entity.getCandidates();
    if (candiateList != null) {
      stmt.bindString(14, candidateListConverter.format(candiateList));
    }

    List<Track> fmList = entity.getTracks();
    if (fmList != null) {
      stmt.bindString(15, fmListConverter.format(fmList));
    }

    List<SongInfo> childList = entity.getSongInfos();
    if (childList != null) {
      stmt.bindString(16, childListConverter.format(childList));
    }
  }

  @Override
  protected boolean hasKey(VoiceReply entity) {
    // Always throws UnsupportedOperationException; the key property is declared long.class, so
    // there is no null key to test for.
    throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
  }
}
