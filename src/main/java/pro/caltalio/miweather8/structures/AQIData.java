/*
 * Holds one air-quality reading as text and passes it between components as a Parcel. Static
 * helpers turn a numeric AQI into band 0 to 5 through getLevelIndex, and that band then picks the
 * icon, the title strings and the label from resource arrays at the same position. getLevelColor
 * applies its own threshold checks to choose a colour. The instance helpers first parse the stored
 * aqi text, so an unparsable value takes the same -1 path as a negative number. The Parcel
 * constructor and writeToParcel handle the twelve strings in one shared order.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import pro.caltalio.miweather8.R;

public class AQIData implements Parcelable {
    /**
     * These fixed colours are returned by getLevelColor, one for each band from lowest to highest
     * AQI; only the negative case reads a colour resource instead.
     */
    public static final int colorGood = Color.rgb(0, 153, 102);
    public static final int colorModerate = Color.rgb(255, 222, 51);
    public static final int colorUnhealthySensitive = Color.rgb(255, 153, 51);
    public static final int colorUnhealthy = Color.rgb(204, 0, 51);
    public static final int colorVeryUnhealthy = Color.rgb(102, 0, 153);
    public static final int colorHazardous = Color.rgb(126, 0, 35);

    /**
     * The array is indexed by getLevelIndex, so entry i is the icon for band i. The six entries
     * pair up: one drawable for bands 0 and 1, another for 2 and 3, and a third for 4 and 5.
     */
    public static final int[] iconResources = new int[]{
            R.drawable.realtime_aqi_leaf
            , R.drawable.realtime_aqi_leaf
            , R.drawable.realtime_aqi_skull
            , R.drawable.realtime_aqi_skull
            , R.drawable.realtime_aqi_gas_mask
            , R.drawable.realtime_aqi_gas_mask
    };
    /**
     * Every reading is kept as the text it arrived in; numeric views such as getAqiValue and
     * getPubTimeMillis parse it when called.
     */
    public String aqi;
    public String no2;
    public String pm10;
    public String pm25;
    public String so2;
    public String co;
    public String o3;
    public String pubTime;
    public String spot;
    public String primary;
    public String extraOne;
    public String extraTwo;

    public AQIData() {
    }

    /**
     * Reads the twelve strings in the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    public AQIData(Parcel paramParcel) {
        this.aqi = paramParcel.readString();
        this.no2 = paramParcel.readString();
        this.pm10 = paramParcel.readString();
        this.pm25 = paramParcel.readString();
        this.so2 = paramParcel.readString();
        this.co = paramParcel.readString();
        this.o3 = paramParcel.readString();
        this.pubTime = paramParcel.readString();
        this.spot = paramParcel.readString();
        this.primary = paramParcel.readString();
        this.extraOne = paramParcel.readString();
        this.extraTwo = paramParcel.readString();
    }

    public static int getIconResource(int paramInt) {
        return iconResources[getLevelIndex(paramInt)];
    }

    /**
     * Formats the band's entry of R.array.aqi_title with the AQI number itself. For example, 75
     * selects entry 1 and fills 75 into it, while a negative value returns an empty string before
     * any resource read.
     */
    public static String getTitle(int paramInt, Context paramContext) {
        String[] arrayOfString;
        int i = getLevelIndex(paramInt);
        if (i == -1) return "";
        arrayOfString = paramContext.getResources().getStringArray(R.array.aqi_title);
        return String.format(arrayOfString[i], paramInt);
    }

    /**
     * Builds the text in three layers: the band's title is formatted with the number, that result
     * is formatted into the band's entry of aqi_title_append, and that in turn into the band's
     * entry of aqi_title_prefix. For 120, all three arrays are read at index 2.
     */
    public static String getFullTitle(int aqi, Context context) {
        int level = getLevelIndex(aqi);
        if (level == -1) return "";
        String[] titles = context.getResources().getStringArray(R.array.aqi_title);
        String[] appends = context.getResources().getStringArray(R.array.aqi_title_append);
        String title = String.format(titles[level], aqi);
        String appended = String.format(appends[level], title);
        return String.format(context.getResources().getStringArray(R.array.aqi_title_prefix)[level], appended);
    }

    /**
     * Checks the thresholds from low to high and returns at the first match, and each bound is
     * exclusive. For 120, the checks against 50 and 100 fail and the one against 150 succeeds,
     * giving colorUnhealthySensitive; 300 and above falls through to colorHazardous.
     */
    public static int getLevelColor(int paramInt, Context paramContext) {
        if (paramInt < 0) return paramContext.getResources().getColor(R.color.aqi_table_default);
        if (paramInt < 50) return colorGood;
        if (paramInt < 100) return colorModerate;
        if (paramInt < 150) return colorUnhealthySensitive;
        if (paramInt < 200) return colorUnhealthy;
        if (paramInt < 300) return colorVeryUnhealthy;
        return colorHazardous;
    }

    /**
     * Maps an AQI number to band 0 to 5, with each upper bound inclusive: 50 is band 0, 51 is band
     * 1, 300 is band 4 and 301 is band 5. Any negative input, including the -1 from a failed
     * parse, returns -1.
     */
    public static int getLevelIndex(int paramInt) {
        if ((paramInt >= 0) && (paramInt <= 50)) return 0;
        if ((paramInt > 50) && (paramInt <= 100)) return 1;
        if ((paramInt > 100) && (paramInt <= 150)) return 2;
        if ((paramInt > 150) && (paramInt <= 200)) return 3;
        if ((paramInt > 200) && (paramInt <= 300)) return 4;
        if (paramInt > 300) return 5;
        return -1;
    }

    /**
     * Uses the instance's parsed AQI, so a missing or unparsable value yields -1 and returns an
     * empty label without reading the array.
     */
    public static String getLevelLabel(AQIData paramAQIData, Context paramContext) {
        String[] arrayOfString;
        int i = paramAQIData.getLevelIndexOfAqi();
        if (i == -1) return "";
        arrayOfString = paramContext.getResources().getStringArray(R.array.aqi_value);
        return arrayOfString[i];
    }

    public int describeContents() {
        return 0;
    }

    public String getAqi() {
        return this.aqi;
    }

    /**
     * Returns -1 when aqi is null or not a whole number, because Integer.valueOf throws
     * NumberFormatException in both cases.
     */
    public int getAqiValue() {
        int i;
        try {
            i = Integer.valueOf(this.aqi).intValue();
        } catch (NumberFormatException localNumberFormatException) {
            i = -1;
        }
        return i;
    }

    public String getCo() {
        return this.co;
    }

    public String getExtraOne() {
        return this.extraOne;
    }

    public String getExtraTwo() {
        return this.extraTwo;
    }

    public String getNo2() {
        return this.no2;
    }

    public String getO3() {
        return this.o3;
    }

    public String getPm10() {
        return this.pm10;
    }

    public String getPm25() {
        return this.pm25;
    }

    /**
     * Returns 0 when pubTime is null or not a long.
     */
    public long getPubTimeMillis() {
        long l;
        try {
            l = Long.parseLong(this.pubTime);
        } catch (NumberFormatException localNumberFormatException) {
            l = 0L;
        }
        return l;
    }

    public String getSo2() {
        return this.so2;
    }

    public String getSpot() {
        return this.spot;
    }

    /**
     * Both instance helpers go through getAqiValue, so text such as "abc" becomes -1. That gives
     * band -1 here and the default table colour in getLevelColorOfAqi.
     */
    public int getLevelIndexOfAqi() {
        return getLevelIndex(getAqiValue());
    }

    public int getLevelColorOfAqi(Context paramContext) {
        return getLevelColor(getAqiValue(), paramContext);
    }

    public void setAqi(String paramString) {
        this.aqi = paramString;
    }

    public void setCo(String paramString) {
        this.co = paramString;
    }

    public void setExtraOne(String paramString) {
        this.extraOne = paramString;
    }

    public void setExtraTwo(String paramString) {
        this.extraTwo = paramString;
    }

    public void setNo2(String paramString) {
        this.no2 = paramString;
    }

    public void setO3(String paramString) {
        this.o3 = paramString;
    }

    public void setPm10(String paramString) {
        this.pm10 = paramString;
    }

    public void setPm25(String paramString) {
        this.pm25 = paramString;
    }

    public void setPrimary(String paramString) {
        this.primary = paramString;
    }

    /**
     * Does not store the given text. It is used as a key for AppUtils.getStringByKey, and the
     * value found there becomes pubTime, which getPubTimeMillis later parses.
     */
    public void setPubTime(String paramString, Context paramContext) {
        this.pubTime = AppUtils.getStringByKey(paramContext, paramString);
    }

    public void setSo2(String paramString) {
        this.so2 = paramString;
    }

    public void setSpot(String paramString) {
        this.spot = paramString;
    }

    /**
     * Lists ten fields; extraOne and extraTwo are left out.
     */
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("AQIData{");
        localStringBuilder.append("mAqi='").append(this.aqi).append('\'');
        localStringBuilder.append(", mNo2='").append(this.no2).append('\'');
        localStringBuilder.append(", mPm10='").append(this.pm10).append('\'');
        localStringBuilder.append(", mPm25='").append(this.pm25).append('\'');
        localStringBuilder.append(", mSo2='").append(this.so2).append('\'');
        localStringBuilder.append(", mCo='").append(this.co).append('\'');
        localStringBuilder.append(", mO3='").append(this.o3).append('\'');
        localStringBuilder.append(", mPubTime='").append(this.pubTime).append('\'');
        localStringBuilder.append(", mSpot='").append(this.spot).append('\'');
        localStringBuilder.append(", mPrimary='").append(this.primary).append('\'');
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }

    /**
     * The field order must stay identical to the Parcel constructor's.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.aqi);
        paramParcel.writeString(this.no2);
        paramParcel.writeString(this.pm10);
        paramParcel.writeString(this.pm25);
        paramParcel.writeString(this.so2);
        paramParcel.writeString(this.co);
        paramParcel.writeString(this.o3);
        paramParcel.writeString(this.pubTime);
        paramParcel.writeString(this.spot);
        paramParcel.writeString(this.primary);
        paramParcel.writeString(this.extraOne);
        paramParcel.writeString(this.extraTwo);
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator<AQIData> CREATOR = new Creator<AQIData>() {
        public AQIData createFromParcel(Parcel paramAnonymousParcel) {
            return new AQIData(paramAnonymousParcel);
        }

        public AQIData[] newArray(int paramAnonymousInt) {
            return new AQIData[paramAnonymousInt];
        }
    };

    public static String getAqiDescription(AQIData aqi, Context context) {
        return getLevelLabel(aqi, context);
    }

    /**
     * Wraps a bare AQI string in a temporary instance so it goes through the same parse-and-band
     * path as stored data.
     */
    public static String getAqiDescription(String aqi, Context context) {
        AQIData data = new AQIData();
        data.setAqi(aqi);
        return getLevelLabel(data, context);
    }

    /** The level icon of the value; a missing value shows the lowest level's icon. */
    public static int getAqiIcon(String aqi) {
        return getIconResource(AppUtils.parseInt(aqi, 0));
    }

    /** The station's latitude, kept in extraTwo. */
    public String getLatitude() {
        return getExtraTwo();
    }

    /** The station's longitude, kept in extraOne (as the AQI card reads it). */
    public String getLongitude() {
        return getExtraOne();
    }
}
