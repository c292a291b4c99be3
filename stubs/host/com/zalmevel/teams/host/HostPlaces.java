/*
 * Host stand-in for what AMap's cloud knows of places (not to be had here): the places listed in
 * places.tsv next to this class. The AMap stand-ins (ShadowAMapLocationClient, ShadowGeocodeSearch,
 * ShadowInputtips) compute their answers from it: the places near a point, nearest first, and the
 * places whose names contain a text. Their answers reach the app's listeners on the main thread,
 * as the libraries' handlers deliver them. Not part of the app.
 */
package com.zalmevel.teams.host;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class HostPlaces {

    static final class Place {
        final String id;
        final String name;
        final String city;
        final String district;
        final String street;
        final LatLonPoint point;

        Place(String[] row) {
            id = row[0];
            name = row[1];
            city = row[2];
            district = row[3];
            street = row[4];
            point = new LatLonPoint(Double.parseDouble(row[5]), Double.parseDouble(row[6]));
        }

        /** The whole address, as AMap formats it. */
        String address() {
            return city + district + street;
        }

        /** Metres from here to a point. */
        int distance(double lat, double lon) {
            float[] metres = new float[1];
            Location.distanceBetween(lat, lon, point.getLatitude(), point.getLongitude(), metres);
            return Math.round(metres[0]);
        }
    }

    private static final List<Place> places = read();

    private HostPlaces() {
    }

    private static List<Place> read() {
        List<Place> read = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                HostPlaces.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    read.add(new Place(line.split("\t")));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.tsv", e);
        }
        return read;
    }

    /** The places within radius metres of a point, nearest first. */
    static List<Place> near(final double lat, final double lon, float radius) {
        List<Place> near = new ArrayList<>();
        for (Place place : places) {
            if (place.distance(lat, lon) <= radius) {
                near.add(place);
            }
        }
        near.sort((a, b) -> a.distance(lat, lon) - b.distance(lat, lon));
        return near;
    }

    /** The places whose names contain the text, in the list's order. */
    static List<Place> named(String text) {
        List<Place> named = new ArrayList<>();
        for (Place place : places) {
            if (place.name.contains(text)) {
                named.add(place);
            }
        }
        return named;
    }

    /** Delivers an answer on the main thread, as the AMap libraries' handlers do. */
    static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
