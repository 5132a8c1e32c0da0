// Stands in, under Robolectric, for AMap's geocoding server behind com.amap.api.services.geocoder.GeocodeSearch
// (search 6.9.2): getFromLocationNameAsyn finds the name in the query's city in stubs/data/amap/pois.json,
// as a place (name or address) or else as a city, and answers on the main thread with a real GeocodeResult
// and 1000, or with no result and AMapException's code 1101 (engine data error) when nothing matches.
package stubs.amap;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
public class ShadowGeocodeSearch {
    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationNameAsyn(final GeocodeQuery query) {
        final GeocodeSearch.OnGeocodeSearchListener listener = this.listener;
        final List<GeocodeAddress> found = geocode(query.getLocationName() == null ? "" : query.getLocationName().trim(),
                query.getCity());
        AmapData.post(() -> {
            if (listener == null)
                return;
            if (found.isEmpty())
                listener.onGeocodeSearched(null, AMapException.CODE_AMAP_ENGINE_RESPONSE_DATA_ERROR);
            else
                listener.onGeocodeSearched(new GeocodeResult(query, found), 1000);
        });
    }

    /**
     * Places of that name; else the city of that name; else places whose name or address holds the name, or
     * whose address the name ends with; else the city the name lies in.
     */
    private static List<GeocodeAddress> geocode(String name, String cityQuery) {
        List<GeocodeAddress> exact = new ArrayList<>();
        List<GeocodeAddress> partial = new ArrayList<>();
        List<GeocodeAddress> cityNamed = new ArrayList<>();
        List<GeocodeAddress> cityWithin = new ArrayList<>();
        JSONArray cities = AmapData.cities();
        for (int c = 0; c < cities.length() && !name.isEmpty(); c++) {
            JSONObject city = cities.optJSONObject(c);
            if (!AmapData.cityMatches(city, cityQuery))
                continue;
            JSONArray pois = city.optJSONArray("pois");
            for (int p = 0; p < pois.length(); p++) {
                JSONObject poi = pois.optJSONObject(p);
                String poiName = poi.optString("name");
                String address = poi.optString("address");
                if (poiName.contains(name) || address.contains(name) || name.endsWith(address))
                    (poiName.equals(name) ? exact : partial)
                            .add(address(city, address + poiName, poi.optString("adcode"), poi.optJSONArray("loc"), "兴趣点"));
            }
            String cityName = AmapData.shortName(city.optString("name"));
            if (name.contains(cityName))
                (AmapData.shortName(name).equals(cityName) ? cityNamed : cityWithin)
                        .add(address(city, "", city.optString("adcode"), city.optJSONArray("center"), "市"));
        }
        for (List<GeocodeAddress> found : Arrays.asList(exact, cityNamed, partial))
            if (!found.isEmpty())
                return found;
        return cityWithin;
    }

    private static GeocodeAddress address(JSONObject city, String rest, String adcode, JSONArray latLng, String level) {
        String province = city.optString("province");
        String cityName = city.optString("name");
        GeocodeAddress address = new GeocodeAddress();
        address.setFormatAddress((province.equals(cityName) ? "" : province) + cityName + rest);
        address.setProvince(province);
        address.setCity(cityName);
        address.setAdcode(adcode);
        address.setLatLonPoint(AmapData.point(latLng));
        address.setLevel(level);
        return address;
    }
}
