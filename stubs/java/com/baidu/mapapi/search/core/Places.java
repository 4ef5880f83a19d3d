// Stand-in only: the small places file (places.tsv beside this class on the class path) that the GeoCoder and
// PoiSearch stand-ins answer from. Columns: uid, name, address, city, district, street, latitude, longitude.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    public static final class Place {
        public final PoiInfo poi;
        public final String district;
        public final String street;

        Place(PoiInfo poi, String district, String street) {
            this.poi = poi;
            this.district = district;
            this.street = street;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 8) {
                        continue;
                    }
                    PoiInfo poi = new PoiInfo();
                    poi.uid = f[0];
                    poi.name = f[1];
                    poi.address = f[2];
                    poi.city = f[3];
                    poi.location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
                    list.add(new Place(poi, f[4], f[5]));
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv unreadable", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** Whether a city name as the user gives it ("福州") names the place's city ("福州市"). */
    public static boolean sameCity(String city, String placeCity) {
        return city != null && !city.isEmpty() && (placeCity.startsWith(city) || city.startsWith(placeCity));
    }
}
