/*
 * Holds one weather alert as strings and moves it through a Parcel in the fixed order alertId,
 * level, timeKey, detail, description. Two alerts are equal when their descriptions and time keys
 * match, with a null description treated as empty, so id, level and detail play no part in
 * equality or hashing. The level name becomes a numeric index through a shared lookup table, and
 * the time key is resolved to milliseconds through AppUtils.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Alert implements Parcelable {
    /**
     * Maps colour names to level indexes. The lookup is case sensitive, so "red" is not found.
     */
    public static final HashMap<String, Integer> LEVEL_INDEX = new HashMap<>();
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        public Alert createFromParcel(Parcel object) {
            return new Alert(object);
        }

        public Alert[] newArray(int n) {
            return new Alert[n];
        }
    };

    static {
        LEVEL_INDEX.put("Yellow", 0);
        LEVEL_INDEX.put("Blue", 1);
        LEVEL_INDEX.put("Orange", 2);
        LEVEL_INDEX.put("Red", 3);
        LEVEL_INDEX.put("White", 4);
    }

    public String alertId;
    public String description;
    public String detail;
    public String level;
    public String timeKey;

    public Alert() {
    }

    public Alert(Parcel parcel) {
        this.alertId = parcel.readString();
        this.level = parcel.readString();
        this.timeKey = parcel.readString();
        this.detail = parcel.readString();
        this.description = parcel.readString();
    }

    public void setLevel(String paramString) {
        this.level = paramString;
    }

    public void setTimeKey(String paramString) {
        this.timeKey = paramString;
    }

    public void setDetail(String paramString) {
        this.detail = paramString;
    }

    public void setDescription(String paramString) {
        this.description = paramString;
    }

    public void setAlertId(String paramString) {
        this.alertId = paramString;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares through getDescription, so a null description equals an empty one; timeKey is
     * compared with null checked on both sides.
     */
    public boolean equals(Object that) {
        boolean condition = false;
        if (that == null) return false;
        if (this == that) return true;
        if (!(that instanceof Alert)) return false;
        if (getDescription().equals(((Alert) that).getDescription())) {
            if (getTimeKey() == null ? ((Alert) that).getTimeKey() == null
                    : getTimeKey().equals(((Alert) that).getTimeKey())) condition = true;
        }
        return condition;
    }

    /**
     * Uses the same two fields as equals, so alerts that differ only in alertId, level or detail
     * get the same hash.
     */
    public int hashCode() {
        return 31 * getDescription().hashCode() + (this.timeKey == null ? 0 : this.timeKey.hashCode());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.alertId);
        out.writeString(this.level);
        out.writeString(this.timeKey);
        out.writeString(this.detail);
        out.writeString(this.description);
    }

    public String getAlertId() {
        return this.alertId;
    }

    public String getLevel() {
        return this.level;
    }

    /**
     * Returns -1 for a null or unlisted level.
     */
    public int getLevelIndex() {
        if (!LEVEL_INDEX.containsKey(this.level)) {
            return -1;
        }
        return LEVEL_INDEX.get(this.level);
    }

    public String getTimeKey() {
        return this.timeKey;
    }

    /**
     * timeKey is a lookup key, not the time itself: the string stored under it is parsed, giving 0
     * when that string is missing or not a number.
     */
    public long getTimeMillis(Context context) {
        return AppUtils.parseLongOrDefault(AppUtils.getStringByKey(context, this.timeKey), 0L);
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDescription() {
        if (this.description == null) {
            return "";
        }
        return this.description;
    }

    public String getTitle() {
        return getDescription();
    }
}
