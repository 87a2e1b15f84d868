/* Stand-in for the AMap search SDK (AMap's search servers can't be had here): answers one tip named by the keyword when the keyword reads "lat,lng" (that point), and none for a place it can't locate; the listener is called on the main looper. */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        String keyword = query.keyword;
        LatLonPoint point = null;
        // Only a "lat,lng" keyword gives a tip here, where the SDK searches places by name; city
        // and cityLimit are ignored.
        String[] parts = keyword.split(",");
        try {
            if (parts.length == 2)
                point = new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            // not coordinates: a place this stand-in can't locate
        }
        final List<Tip> tips = new ArrayList<>();
        if (point != null) tips.add(new Tip(keyword, point));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }
}
