/*
 * Host stand-in (Robolectric shadow) for AMap's input tips service (search 6.9.2; its cloud is not
 * to be had here): requestInputtipsAsyn answers onGetInputtips with code 1000 and a tip (id, name,
 * district, address, point) for each place of HostPlaces whose name contains the query's keyword,
 * on the main thread. The app asks with city "" (the whole country), so every listed place counts.
 * Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.Context;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Inputtips.class)
public class ShadowInputtips {

    private InputtipsQuery query;
    private Inputtips.InputtipsListener listener;

    @Implementation
    protected void __constructor__(Context context, InputtipsQuery query) {
        this.query = query;
    }

    @Implementation
    protected void setInputtipsListener(Inputtips.InputtipsListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (HostPlaces.Place place : HostPlaces.named(query.getKeyword())) {
            Tip tip = new Tip();
            tip.setID(place.id);
            tip.setName(place.name);
            tip.setDistrict(place.city + place.district);
            tip.setAddress(place.street);
            tip.setPostion(place.point);
            tips.add(tip);
        }
        HostPlaces.answer(() -> listener.onGetInputtips(tips, 1000));
    }
}
