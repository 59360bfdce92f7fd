// Stand-in helper (no SDK counterpart): the small place list (places.txt) the search and location stand-ins answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    public static final class Place {
        public final String name;
        public final String city;
        public final String address;
        public final LatLng pt;

        Place(String[] f) {
            name = f[0];
            city = f[1];
            address = f[2];
            pt = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
        }
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) list.add(new Place(line.trim().split("\\|")));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** The place nearest to p within maxMetres, or null. */
    public static Place nearest(LatLng p, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place place : p == null ? Collections.<Place>emptyList() : all()) {
            double d = distance(p, place.pt);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
