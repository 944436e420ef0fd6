package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import pro.caltalio.miweather8.structures.CityData;

/**
 * Loads a city's radar from the base URL off the main thread: the rain frames (primary) and the
 * cloud frames (secondary) with their images (/radar/frames, /radar/image), the base maps at zoom
 * 4 and 6 (/radar/map) and whether it is night there. The listeners hear on the main thread:
 * onRefreshResult 1 when loaded, 0 when the load failed (the frames loaded before stay), 2 when
 * there is no city to show; onDataUpdated when the loaded frames are handed out again.
 */
public class RadarLoader {
    public final CityData city;
    public final ArrayList<Listener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ArrayList<RadarFrame> primaryFrames;
    public ArrayList<RadarFrame> secondaryFrames;
    public Bitmap[] primaryBitmaps;
    public Bitmap[] secondaryBitmaps;
    public final HashMap<Integer, Bitmap> maps = new HashMap<>();
    public boolean night;
    /** While on, each release loads the frames again; off, loaded frames are handed out again. */
    public boolean autoUpdate = true;
    /** Counts the loads; a load whose number is no longer current was cancelled. */
    public int loadCount;

    public RadarLoader(CityData city) {
        this.city = city;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /** Drops the running load's result. */
    public void cancel() {
        loadCount++;
    }

    /**
     * Lets go of the frames (recycling their images when force) and loads them again; with
     * auto-update off, frames still loaded are handed out again instead.
     */
    public void release(boolean force) {
        if (force) {
            recycle(primaryBitmaps);
            recycle(secondaryBitmaps);
            primaryBitmaps = null;
            secondaryBitmaps = null;
            primaryFrames = null;
            secondaryFrames = null;
        }
        if (!autoUpdate && primaryFrames != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : new ArrayList<>(listeners)) {
                        listener.onDataUpdated();
                    }
                }
            });
            return;
        }
        load();
    }

    public void load() {
        final int load = ++loadCount;
        if (city == null || TextUtils.isEmpty(city.getLatitude()) || TextUtils.isEmpty(city.getLongitude())) {
            finish(load, 2, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String place = BaseUrlClient.place(city.getLatitude(), city.getLongitude());
                Result result = new Result();
                result.primary = loadFrames(place + "&layer=rain", result);
                result.secondary = loadFrames(place + "&layer=cloud", result);
                result.maps.put(4, bitmap("/radar/map" + place + "&zoom=4"));
                result.maps.put(6, bitmap("/radar/map" + place + "&zoom=6"));
                boolean loaded = result.primary != null && result.secondary != null
                        && result.maps.get(4) != null && result.maps.get(6) != null;
                finish(load, loaded ? 1 : 0, loaded ? result : null);
            }
        }).start();
    }

    /** The frames of one layer with their images, or null when any failed. */
    public ArrayList<RadarFrame> loadFrames(String query, Result result) {
        String body = BaseUrlClient.get("/radar/frames" + query);
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            result.night = json.getBoolean("night");
            JSONArray list = json.getJSONArray("frames");
            ArrayList<RadarFrame> frames = new ArrayList<>();
            Bitmap[] bitmaps = new Bitmap[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                frames.add(new RadarFrame(item.getString("time"), item.getInt("source"), item.getString("image")));
                bitmaps[i] = bitmap(item.getString("image"));
                if (bitmaps[i] == null) {
                    return null;
                }
            }
            if (query.endsWith("rain")) {
                result.primaryBitmaps = bitmaps;
            } else {
                result.secondaryBitmaps = bitmaps;
            }
            return frames;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Bitmap bitmap(String path) {
        byte[] bytes = BaseUrlClient.getBytes(path);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** On the main thread: keeps the loaded frames and tells the listeners, unless the load was cancelled. */
    public void finish(final int load, final int resultType, final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (load != loadCount) {
                    return;
                }
                if (result != null) {
                    primaryFrames = result.primary;
                    secondaryFrames = result.secondary;
                    primaryBitmaps = result.primaryBitmaps;
                    secondaryBitmaps = result.secondaryBitmaps;
                    maps.putAll(result.maps);
                    night = result.night;
                }
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onRefreshResult(resultType);
                }
            }
        });
    }

    public static void recycle(Bitmap[] bitmaps) {
        for (int i = 0; bitmaps != null && i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
            }
        }
    }

    /** The base map at a zoom level (4 or 6), or null. */
    public Bitmap getFrameBitmap(int zoom) {
        return maps.get(zoom);
    }

    public ArrayList getPrimaryFrames() {
        return primaryFrames;
    }

    public ArrayList getSecondaryFrames() {
        return secondaryFrames;
    }

    public Bitmap[] getPrimaryBitmaps() {
        return primaryBitmaps;
    }

    public Bitmap[] getSecondaryBitmaps() {
        return secondaryBitmaps;
    }

    public boolean isNight() {
        return night;
    }

    /** One load's frames, images and maps. */
    public static class Result {
        public ArrayList<RadarFrame> primary;
        public ArrayList<RadarFrame> secondary;
        public Bitmap[] primaryBitmaps;
        public Bitmap[] secondaryBitmaps;
        public final HashMap<Integer, Bitmap> maps = new HashMap<>();
        public boolean night;
    }

    /** Told of the radar's data. */
    public interface Listener {
        void onDataUpdated();

        void onRefreshResult(int resultType);
    }
}
