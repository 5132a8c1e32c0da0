/*
 * Models one entry of a voice assistant conversation: a message with a type code and a creation
 * time in milliseconds, plus typed content such as weather, a stock quote, a link, or lists of
 * news, songs, tracks, candidates, restaurants and nearby places. The (type, message, JSONObject)
 * constructor reads type to decide which part of the object to parse. The list constructors fill
 * restaurants or nearby places and leave message empty. getSpeakFlag derives from message and type
 * whether the entry is spoken, and the nested converters turn each content field into one string
 * for storage and back.
 */
package com.pelledor.carbluetooth.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.StringUtils;

public class VoiceReply {

    /**
     * These are the type codes the JSON constructor's switch acts on. TYPE_IMAGE is also chosen by
     * the (type, message) constructor when the message is an image URL.
     */
    public static final int TYPE_LINK = 16;
    public static final int TYPE_WEATHER = 11;
    public static final int TYPE_STOCK = 14;
    public static final int TYPE_NEWS = 13;
    public static final int TYPE_SONG_LIST = 12;
    public static final int TYPE_CANDIDATE_LIST = 18;
    public static final int TYPE_RESTAURANT_LIST = 15;
    public static final int TYPE_AUDIO = 19;
    public static final int TYPE_BAIDU_MUSIC = 21;
    public static final int TYPE_NEARBY_PLACE_LIST = 20;
    public static final int TYPE_IMAGE = 2;

    private long timestamp;  // 精确到毫秒
    /**
     * This is -2 after the no-argument constructor. Otherwise it holds the value given or chosen
     * by a constructor, or set by setType.
     */
    private int type;
    private String message;
    private String imageUrl;
    private String rawJson;
    private WeatherInfo weather;
    private StockQuote stock;
    private WebLink info;
    private List<BannerItem> news;
    private List<MusicInfo> songs;
    private List<ItemInfo> candidates;
    private List<SongInfo> songInfos;
    private List<Track> tracks;
    private List<RestaurantItem> restaurants;
    private List<NearbyItem> nearbyPlaces;
    /**
     * Set only by the nearby-place constructor and setCategory.
     */
    private String category;

    /**
     * Leaves message and all content null. With type -2 and no message, getSpeakFlag returns 0.
     */
    public VoiceReply() {
        timestamp = System.currentTimeMillis();
        type = -2;
    }

    /**
     * Sets no content lists, only type, message and possibly imageUrl.
     */
    public VoiceReply(int type, String message) {
        timestamp = System.currentTimeMillis();
        // A message that StringUtils.isImageUrl accepts overrides the type argument. The reply becomes
        // TYPE_IMAGE, the URL moves to imageUrl, and the message is replaced by a fixed caption.
        if (StringUtils.isImageUrl(message)) {
            this.type = TYPE_IMAGE;
            this.imageUrl = message;
            this.message = "为您找到图片";
        } else {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * The list must be non-null because its size is read. message ends up "", so getSpeakFlag
     * returns 0 for this reply.
     */
    public VoiceReply(List<RestaurantItem> restaurants) {
        timestamp = System.currentTimeMillis();
        type = TYPE_RESTAURANT_LIST;
        this.restaurants = restaurants;
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("为您找到以下餐馆：");
        for (int i = 0; i < restaurants.size(); ++i) {
            messageBuilder.append("第" + (i + 1) + "个" + restaurants.get(i).getName()).append(" ");
        }
        message = "";
    }

    /**
     * nearbyPlaces must be non-null because it is iterated. message ends up "", so the reply
     * itself is not spoken. The category is kept for getCategory.
     */
    public VoiceReply(List<NearbyItem> nearbyPlaces, String category) {
        timestamp = System.currentTimeMillis();
        type = TYPE_NEARBY_PLACE_LIST;
        this.nearbyPlaces = nearbyPlaces;
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("为您找到以下" + category);
        for (NearbyItem nearbyPlace : nearbyPlaces) {
            messageBuilder.append(nearbyPlace.getName()).append("。");
        }
        this.category = category;
        // Side effect: constructing this reply overwrites the shared AppConfig.nearbyPrompt with a
        // prompt asking which nearby place to go to.
        AppConfig.nearbyPrompt = "找到附近的" + category + "，请问您要去第几个";
        message = "";
    }

    /**
     * rawJson keeps the whole object. Only the part matching type is parsed. For any other type,
     * including TYPE_IMAGE, only message and rawJson are set, and no image URL check is made here.
     */
    public VoiceReply(int type, String message, JSONObject obj) {
        timestamp = System.currentTimeMillis();
        this.type = type;
        this.message = message;
        this.rawJson = obj.toString();
        switch (type) {
            case VoiceReply.TYPE_WEATHER:
                // Weather, stock and link replies hand the whole object to their own class.
                this.weather = new WeatherInfo(obj);
                break;
            case VoiceReply.TYPE_STOCK:
                this.stock = new StockQuote(obj);
                break;
            case VoiceReply.TYPE_NEWS:
                // A missing news_list leaves news null, as for the song list. Entries that are not
                // objects are skipped.
                JSONArray newsArray = obj.optJSONArray("news_list");
                if (newsArray == null) {
                    break;
                }
                // Capacity is the array length, but skipped entries can leave the list shorter.
                this.news = new ArrayList<>(newsArray.length());
                for (int i = 0; i < newsArray.length(); i++) {
                    JSONObject item = newsArray.optJSONObject(i);
                    if (item != null) {
                        this.news.add(new BannerItem(item));
                    }
                }
                break;
            case VoiceReply.TYPE_SONG_LIST:
                // A missing song_list leaves songs null, and entries that are not objects are
                // skipped.
                JSONArray songArray = obj.optJSONArray("song_list");
                if (songArray != null) {
                    this.songs = new ArrayList<>(songArray.length());
                    for (int i = 0; i < songArray.length(); i++) {
                        JSONObject songObj = songArray.optJSONObject(i);
                        if (songObj == null) {
                            continue;
                        }
                        songs.add(new MusicInfo(songObj));
                    }
                }
                break;
            case VoiceReply.TYPE_AUDIO:
                // Each object in tracks goes through Track(JSONObject), whose string defaults are
                // "unkonwn" and whose numbers default to 0.
                JSONArray tracksArray = obj.optJSONArray("tracks");
                if (tracksArray != null) {
                    this.tracks = new ArrayList<>(tracksArray.length());
                    for (int i = 0; i < tracksArray.length(); i++) {
                        JSONObject track = tracksArray.optJSONObject(i);
                        if (track == null) {
                            continue;
                        }
                        tracks.add(new Track(track));
                    }
                } else {
                    // Without a tracks array, the top-level object is read as one track. Its
                    // defaults differ from Track(JSONObject): play_count and created_at default to
                    // 1 and the play URL to "".
                    tracks = new ArrayList<>();
                    tracks.add(new Track(
                            obj.optInt("duration"),
                            obj.optString("album_title", "unknown"),
                            obj.optString("cover_url_large", "unkown"),
                            obj.optString("play_url_64", ""),
                            obj.optString("track_title", "unknown"),
                            obj.optInt("play_count", 1),
                            obj.optLong("created_at", 1)
                    ));
                }
                break;
            case VoiceReply.TYPE_BAIDU_MUSIC:
                // Uses the same song_list key as TYPE_SONG_LIST but builds SongInfo entries into
                // songInfos, leaving songs null.
                JSONArray jsonSongList = obj.optJSONArray("song_list");
                if (jsonSongList != null) {
                    this.songInfos = new ArrayList<>(jsonSongList.length());
                    for (int i = 0; i < jsonSongList.length(); i++) {
                        JSONObject songInfoObj = jsonSongList.optJSONObject(i);
                        if (songInfoObj == null) {
                            continue;
                        }
                        songInfos.add(new SongInfo(songInfoObj));
                    }
                }
                break;
            case VoiceReply.TYPE_LINK:
                this.info = new WebLink(obj);
                break;
            case VoiceReply.TYPE_CANDIDATE_LIST:
                // A missing candidates key leaves candidates null.
                JSONArray candidateArray = obj.optJSONArray("candidates");
                if (candidateArray == null) {
                    break;
                }
                this.candidates = new ArrayList<>(candidateArray.length());
                for (int i = 0; i < candidateArray.length(); i++) {
                    JSONObject item = candidateArray.optJSONObject(i);
                    if (item != null) {
                        this.candidates.add(new ItemInfo(item));
                    }
                }
                break;
            default:
                break;
        }
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }

    public void setInfo(WebLink info) {
        this.info = info;
    }

    public void setWeather(WeatherInfo weather) {
        this.weather = weather;
    }

    public List<ItemInfo> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<ItemInfo> candidates) {
        this.candidates = candidates;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNews(List<BannerItem> news) {
        this.news = news;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    /**
     * Positive for replies, which are spoken; the user's own text (-1), time stamps (-2) and cards
     * with no text (the restaurant and nearby lists, whose prompt is spoken apart) are not.
     */
    public int getSpeakFlag() {
        // For example, a weather reply with type 11 and message "sunny" gives 11, and the same
        // reply with message "" gives 0.
        return StringUtils.isEmpty(message) ? 0 : type;
    }

    public void setRestaurants(List<RestaurantItem> restaurants) {
        this.restaurants = restaurants;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public String getMessage() {
        return message;
    }

    public void setNearbyPlaces(List<NearbyItem> nearbyPlaces) {
        this.nearbyPlaces = nearbyPlaces;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSongs(List<MusicInfo> songs) {
        this.songs = songs;
    }

    public WebLink getInfo() {
        return info;
    }

    public void setSongInfos(List<SongInfo> songInfos) {
        this.songInfos = songInfos;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    public List<MusicInfo> getSongs() {
        return songs;
    }

    public StockQuote getStock() {
        return stock;
    }

    public List<BannerItem> getNews() {
        return news;
    }

    public List<RestaurantItem> getRestaurants() {
        return restaurants;
    }

    public List<NearbyItem> getNearbyPlaces() {
        return nearbyPlaces;
    }

    public String getCategory() {
        return category;
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * Returns the same list as getSongs.
     */
    public List<MusicInfo> getSongList() {
        return songs;
    }

    public List<SongInfo> getSongInfos() {
        return songInfos;
    }

    /**
     * Stores nearby places as text. Each place is eight fields and a "。" end marker joined by "▃",
     * and each place ends with "▍". Unlike the other converters, this class is package-private.
     */
    static class NearbyPlaceConverter {
        public List<NearbyItem> parse(String jsonArr) {
            List<NearbyItem> nearbyPlaces = null;
            if (jsonArr != null && !jsonArr.equals("")) {
                // String.split drops trailing empty strings, so the final "▍" adds no empty
                // record.
                String[] rawNearbyPlaces = jsonArr.split("▍");
                nearbyPlaces = new ArrayList<>(rawNearbyPlaces.length);
                for (String rawNearbyPlace : rawNearbyPlaces) {
                    String[] attributes = rawNearbyPlace.split("▃");
                    // Nine parts means the eight fields plus the end marker. Because each record
                    // ends in "。", an empty telephone field is not a trailing empty string, so it
                    // still counts. A field holding "▃" or "▍" changes the split count, and that
                    // record becomes a placeholder.
                    if (attributes.length == 9) {
                        // Double.valueOf throws NumberFormatException out of parse if a coordinate
                        // field is not a number.
                        nearbyPlaces.add(new NearbyItem(attributes[0], attributes[1], attributes[2], Double.valueOf(attributes[3]), Double.valueOf(attributes[4]), attributes[5], attributes[6], attributes[7]));
                    } else {
                        // A record with any other part count still yields an item, named "加载失败"
                        // with zero coordinates, so the list keeps one entry per record.
                        nearbyPlaces.add(new NearbyItem("加载失败", null, null, 0.0, 0.0, null, null, null));
                    }

                }
            }
            return nearbyPlaces;
        }

        public String format(List<NearbyItem> nearbyPlaces) {
            String nearbyPlaceJsonString = null;
            // A null or empty list gives null, so an empty list comes back from parse as null.
            if (nearbyPlaces != null && !nearbyPlaces.isEmpty()) {
                StringBuilder st = new StringBuilder();
                for (NearbyItem nearbyPlace : nearbyPlaces) {
                    // Fields go in constructor order. StringBuilder writes a null field as the
                    // text "null", so a place with no image comes back with image "null".
                    st.append(nearbyPlace.getName())
                            .append("▃")
                            .append(nearbyPlace.getImageUrl())
                            .append("▃")
                            .append(nearbyPlace.getAddress())
                            .append("▃")
                            .append(nearbyPlace.getLatitude())
                            .append("▃")
                            .append(nearbyPlace.getLongitude())
                            .append("▃")
                            .append(nearbyPlace.getDistance())
                            .append("▃")
                            .append(nearbyPlace.getDirection())
                            .append("▃")
                            .append(nearbyPlace.getTel())
                            .append("▃")
                            .append("。")
                            .append("▍");
                }
                nearbyPlaceJsonString = st.toString();
            }
            return nearbyPlaceJsonString;
        }
    }

    /**
     * Uses the same text layout and rules as NearbyPlaceConverter, applied to restaurants.
     */
    public static class RestaurantConverter {
        public List<RestaurantItem> parse(String jsonArr) {
            List<RestaurantItem> restaurants = null;
            if (jsonArr != null && !jsonArr.equals("")) {
                String[] rawRestaurants = jsonArr.split("▍");
                restaurants = new ArrayList<>(rawRestaurants.length);
                for (String rawRestaurant : rawRestaurants) {
                    String[] attributes = rawRestaurant.split("▃");
                    // As in the nearby converter, records that do not split into nine parts become
                    // placeholders, and a non-numeric coordinate still throws.
                    if (attributes.length == 9) {
                        restaurants.add(new RestaurantItem(attributes[0], attributes[1], attributes[2], Double.valueOf(attributes[3]), Double.valueOf(attributes[4]), attributes[5], attributes[6], attributes[7]));
                    } else {
                        restaurants.add(new RestaurantItem("加载失败", null, null, 0.0, 0.0, null, null, null));
                    }

                }
            }
            return restaurants;
        }

        public String format(List<RestaurantItem> restaurants) {
            String restaurantJsonString = null;
            // Writes eight fields and the "。" marker per restaurant, so parse sees nine parts. A
            // null or empty list gives null.
            if (restaurants != null && !restaurants.isEmpty()) {
                StringBuilder st = new StringBuilder();
                for (RestaurantItem restaurant : restaurants) {
                    st.append(restaurant.getName())
                            .append("▃")
                            .append(restaurant.getImageUrl())
                            .append("▃")
                            .append(restaurant.getAddress())
                            .append("▃")
                            .append(restaurant.getLatitude())
                            .append("▃")
                            .append(restaurant.getLongitude())
                            .append("▃")
                            .append(restaurant.getDistance())
                            .append("▃")
                            .append(restaurant.getDirection())
                            .append("▃")
                            .append(restaurant.getTel())
                            .append("▃")
                            .append("。")
                            .append("▍");
                }
                restaurantJsonString = st.toString();
            }
            return restaurantJsonString;
        }
    }

    /**
     * Stores candidates as each item's raw JSON text followed by "▍", and reads them back through
     * the ItemInfo JSON constructor.
     */
    public static class CandidateConverter {
        public List<ItemInfo> parse(String jsonArr) {
            List<ItemInfo> candidates = null;
            if (jsonArr != null && !jsonArr.equals("")) {
                // A "▍" inside any item's JSON text splits that item in two, and both halves then
                // fail to parse.
                String[] rawCandidates = jsonArr.split("▍");
                candidates = new ArrayList<>(rawCandidates.length);
                for (String rawCandidate : rawCandidates) {
                    try {
                        candidates.add(new ItemInfo(new JSONObject(rawCandidate)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.logError("Error happens when loading news data from database, error=%s", e);
                        // An unreadable record becomes an item built from an empty object, keeping
                        // one entry per record.
                        candidates.add(new ItemInfo(new JSONObject()));
                    }
                }
            }
            return candidates;
        }

        public String format(List<ItemInfo> items) {
            String itemJsonString = null;
            if (items != null && !items.isEmpty()) {
                StringBuilder st = new StringBuilder();
                for (ItemInfo item : items) {
                    st.append(item.getRaw()).append("▍");
                }
                itemJsonString = st.toString();
            }
            return itemJsonString;
        }
    }

    /**
     * Uses the same layout as CandidateConverter for news banners, writing each item's getRawJson.
     */
    public static class NewsConverter {
        public List<BannerItem> parse(String jsonArr) {
            List<BannerItem> news = null;
            if (jsonArr != null && !jsonArr.equals("")) {
                String[] rawNews = jsonArr.split("▍");
                news = new ArrayList<>(rawNews.length);
                for (String rawNewsItem : rawNews) {
                    try {
                        news.add(new BannerItem(new JSONObject(rawNewsItem)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.logError("Error happens when loading news data from database, error=%s", e);
                        news.add(new BannerItem(new JSONObject()));
                    }
                }
            }
            return news;
        }

        public String format(List<BannerItem> news) {
            String newsJsonString = null;
            if (news != null && !news.isEmpty()) {
                StringBuilder st = new StringBuilder();
                for (BannerItem newsItem : news) {
                    st.append(newsItem.getRawJson()).append("▍");
                }
                newsJsonString = st.toString();
            }
            return newsJsonString;
        }
    }

    /**
     * Stores one stock quote as its raw JSON text. null or "" parses to null, and text that is not
     * JSON gives a quote built from an empty object.
     */
    public static class StockConverter {
        public StockQuote parse(String raw) {
            StockQuote stock = null;
            if (raw != null && !raw.equals("")) {
                try {
                    stock = new StockQuote(new JSONObject(raw));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.logError("Error happens when loading stock data from database, error=%s", e);
                    stock = new StockQuote(new JSONObject());
                }
            }
            return stock;
        }

        public String format(StockQuote stock) {
            // Writes getRawJson, so parse reads back the text the quote was built from.
            return stock == null ? null : stock.getRawJson();
        }
    }

    /**
     * Uses the same scheme as StockConverter, for weather.
     */
    public static class WeatherConverter {
        public WeatherInfo parse(String raw) {
            WeatherInfo weather = null;
            if (raw != null && !raw.equals("")) {
                try {
                    weather = new WeatherInfo(new JSONObject(raw));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.logError("Error happens when loading weather data from database, error=%s", e);
                    weather = new WeatherInfo(new JSONObject());
                }
            }
            return weather;
        }

        public String format(WeatherInfo weather) {
            return weather == null ? null : weather.getRawJson();
        }
    }

    /**
     * Stores songs as raw JSON records, each ending in "▍". An unreadable record becomes a song
     * built from an empty object.
     */
    public static class SongConverter {
        public List<MusicInfo> parse(String raw) {
            List<MusicInfo> songs = null;
            if (raw != null && !raw.equals("")) {
                String[] splitRaw = raw.split("▍");
                songs = new ArrayList<>(splitRaw.length);
                for (String rawItem : splitRaw) {
                    try {
                        songs.add(new MusicInfo(new JSONObject(rawItem)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.logError("Error happens when loading news data from database, error=%s", e);
                        songs.add(new MusicInfo(new JSONObject()));
                    }
                }
            }
            return songs;
        }

        public String format(List<MusicInfo> songs) {
            // Unlike most of the list converters, an empty list gives "" rather than null. parse
            // turns "" back into null, so an empty list still comes back as null.
            if (songs == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            for (MusicInfo item : songs) {
                sb.append(item.getRawJson()).append("▍");
            }
            return sb.toString();
        }
    }

    /**
     * Uses the same layout as SongConverter, writing each SongInfo's getJson and reading it back
     * through the SongInfo JSON constructor.
     */
    public static class SongInfoConverter {
        public List<SongInfo> parse(String raw) {
            List<SongInfo> songs = null;
            if (raw != null && !raw.equals("")) {
                String[] splitRaw = raw.split("▍");
                songs = new ArrayList<>(splitRaw.length);
                for (String rawItem : splitRaw) {
                    try {
                        songs.add(new SongInfo(new JSONObject(rawItem)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.logError("Error happens when loading news data from database, error=%s", e);
                        songs.add(new SongInfo(new JSONObject()));
                    }
                }
            }
            return songs;
        }

        public String format(List<SongInfo> songs) {
            // An empty list gives "", which parse returns as null.
            if (songs == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            for (SongInfo item : songs) {
                sb.append(item.getJson()).append("▍");
            }
            return sb.toString();
        }
    }

    /**
     * Uses the same scheme as StockConverter, for one web link.
     */
    public static class InfoConverter {
        public WebLink parse(String raw) {
            WebLink webLink = null;
            if (raw != null && !raw.equals("")) {
                try {
                    webLink = new WebLink(new JSONObject(raw));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.logError("Error happens when loading url data from database, error=%s", e);
                    webLink = new WebLink(new JSONObject());
                }
            }
            return webLink;
        }

        public String format(WebLink info) {
            return info == null ? null : info.getRawJson();
        }
    }

    /**
     * Stores tracks as each Track's getJson text ending in "▍", and reads them back through
     * Track(JSONObject).
     */
    public static class TrackConverter {
        public List<Track> parse(String rawTracks) {
            List<Track> tracks = null;
            if (rawTracks != null && !rawTracks.equals("")) {
                String[] splitTracks = rawTracks.split("▍");
                tracks = new ArrayList<>(splitTracks.length);
                for (String rawItem : splitTracks) {
                    try {
                        tracks.add(new Track(new JSONObject(rawItem)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.logError("Error happens when loading news data from database, error=%s", e);
                        // An unreadable record becomes a track made only of default values.
                        tracks.add(new Track(new JSONObject()));
                    }
                }
            }
            return tracks;
        }

        public String format(List<Track> tracks) {
            String tracksJsonString = null;
            // A null or empty list gives null, which parse also returns for null.
            if (tracks != null && !tracks.isEmpty()) {
                StringBuilder st = new StringBuilder();
                for (Track track : tracks) {
                    st.append(track.getJson()).append("▍");
                }
                tracksJsonString = st.toString();
            }
            return tracksJsonString;
        }
    }
}
