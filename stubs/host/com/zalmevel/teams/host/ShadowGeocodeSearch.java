/*
 * Host stand-in (Robolectric shadow) for AMap's geocoding service (search 6.9.2; its cloud is not
 * to be had here), answering from the places of HostPlaces. getFromLocationAsyn (reverse geocode)
 * answers onRegeocodeSearched with code 1000: the listed places within the query's radius of its
 * point, nearest first, and the address of the nearest ("" when none is near).
 * getFromLocationNameAsyn answers onGeocodeSearched with code 1000 and the places whose names
 * contain the query's name (none: an empty list); an empty name, which the service requires, with
 * 1201 (missing required parameter). Both arrive on the main thread.
 * Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GeocodeSearch.class)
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
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        List<HostPlaces.Place> near = HostPlaces.near(point.getLatitude(), point.getLongitude(), query.getRadius());
        List<PoiItem> pois = new ArrayList<>();
        for (HostPlaces.Place place : near) {
            PoiItem poi = new PoiItem(place.id, place.point, place.name, place.street);
            poi.setCityName(place.city);
            poi.setAdName(place.district);
            poi.setDistance(place.distance(point.getLatitude(), point.getLongitude()));
            pois.add(poi);
        }
        RegeocodeAddress address = new RegeocodeAddress();
        address.setPois(pois);
        address.setFormatAddress(near.isEmpty() ? "" : near.get(0).address());
        final RegeocodeResult result = new RegeocodeResult(query, address);
        HostPlaces.answer(() -> listener.onRegeocodeSearched(result, 1000));
    }

    @Implementation
    protected void getFromLocationNameAsyn(GeocodeQuery query) {
        if (query.getLocationName().isEmpty()) {
            HostPlaces.answer(() -> listener.onGeocodeSearched(null, AMapException.CODE_AMAP_SERVICE_MISSING_REQUIRED_PARAMS));
            return;
        }
        List<GeocodeAddress> addresses = new ArrayList<>();
        for (HostPlaces.Place place : HostPlaces.named(query.getLocationName())) {
            GeocodeAddress address = new GeocodeAddress();
            address.setFormatAddress(place.address());
            address.setCity(place.city);
            address.setDistrict(place.district);
            address.setLatLonPoint(place.point);
            addresses.add(address);
        }
        final GeocodeResult result = new GeocodeResult(query, addresses);
        HostPlaces.answer(() -> listener.onGeocodeSearched(result, 1000));
    }
}
