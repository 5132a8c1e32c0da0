// Stands in, under Robolectric, for AMap's POI search server behind com.amap.api.services.poisearch.PoiSearch
// (search 6.9.2): searchPOIAsyn searches stubs/data/amap/pois.json by keyword (name, type or address), type,
// city, or bound (centre and radius, nearest first, distance and direction set), pages the hits as the query
// says and answers on the main thread with a real PoiResult and 1000; an empty page when nothing matches.
package stubs.amap;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.Photo;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.carbluetooth.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Implements(value = PoiSearch.class, isInAndroidSdk = false)
public class ShadowPoiSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private PoiSearch.Query query;
    private PoiSearch.SearchBound bound;
    private PoiSearch.OnPoiSearchListener listener;

    @Implementation
    protected void __constructor__(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected void setBound(PoiSearch.SearchBound bound) {
        this.bound = bound;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void searchPOIAsyn() {
        final PoiSearch.OnPoiSearchListener listener = this.listener;
        ArrayList<PoiItem> hits = search(query, bound);
        int pageSize = query.getPageSize();
        int from = Math.min(hits.size(), (query.getPageNum() - 1) * pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + pageSize)));
        final PoiResult result = PoiResult.createPagedResult(query, bound, new ArrayList<String>(),
                new ArrayList<>(), pageSize, hits.size(), page);
        AmapData.post(() -> {
            if (listener != null)
                listener.onPoiSearched(result, 1000);
        });
    }

    /** Every hit, names that hold the keyword first; with a bound, those inside it nearest first. */
    private static ArrayList<PoiItem> search(PoiSearch.Query query, PoiSearch.SearchBound bound) {
        String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim();
        String category = query.getCategory() == null ? "" : query.getCategory().trim();
        ArrayList<PoiItem> hits = new ArrayList<>();
        List<PoiItem> byName = new ArrayList<>();
        JSONArray cities = AmapData.cities();
        for (int c = 0; c < cities.length(); c++) {
            JSONObject city = cities.optJSONObject(c);
            // A search around a point finds places by distance, whatever the city.
            if (bound == null && !AmapData.cityMatches(city, query.getCity()))
                continue;
            JSONArray pois = city.optJSONArray("pois");
            for (int p = 0; p < pois.length(); p++) {
                JSONObject poi = pois.optJSONObject(p);
                String name = poi.optString("name");
                String type = poi.optString("type");
                if (!keyword.isEmpty() && !name.contains(keyword) && !type.contains(keyword)
                        && !poi.optString("address").contains(keyword))
                    continue;
                if (!category.isEmpty() && !hasCategory(type, category))
                    continue;
                PoiItem item = poiItem(city, poi, String.format("B0%s%03d", city.optString("citycode"), p));
                if (bound != null) {
                    float distance = AmapData.distance(bound.getCenter(), item.getLatLonPoint());
                    if (distance > bound.getRange())
                        continue;
                    item.setDistance(Math.round(distance));
                    item.setDirection(direction(bound.getCenter(), item.getLatLonPoint()));
                }
                (name.contains(keyword) ? byName : hits).add(item);
            }
        }
        hits.addAll(0, byName);
        if (bound != null && bound.isDistanceSort())
            Collections.sort(hits, Comparator.comparingInt(PoiItem::getDistance));
        return hits;
    }

    /** Types are "big;middle;small" (e.g. 餐饮服务;中餐厅;火锅店); a query's types are joined by "|". */
    private static boolean hasCategory(String type, String category) {
        for (String wanted : category.split("\\|"))
            if (!wanted.isEmpty() && type.contains(wanted))
                return true;
        return false;
    }

    private static PoiItem poiItem(JSONObject city, JSONObject poi, String id) {
        PoiItem item = new PoiItem(id, AmapData.point(poi.optJSONArray("loc")), poi.optString("name"),
                poi.optString("address"));
        item.setTypeDes(poi.optString("type"));
        item.setTel(poi.optString("tel"));
        item.setAdCode(poi.optString("adcode"));
        item.setCityName(city.optString("name"));
        item.setCityCode(city.optString("citycode"));
        item.setProvinceName(city.optString("province"));
        List<Photo> photos = new ArrayList<>();
        String photo = poi.optString("photo");
        // photos are served beside the app's other stand-in endpoints: its backend_url setting
        if (!photo.isEmpty())
            photos.add(new Photo(poi.optString("name"),
                    RuntimeEnvironment.getApplication().getString(R.string.backend_url) + photo));
        item.setPhotos(photos);
        return item;
    }

    /** The compass direction from the centre to the place, in eight steps. */
    private static String direction(LatLonPoint from, LatLonPoint to) {
        double east = (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude()));
        double north = to.getLatitude() - from.getLatitude();
        double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }
}
