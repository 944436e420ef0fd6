/*
 * Carries a radar image URL and a station name and passes them through a Parcel in a fixed order.
 * Two instances count as equal when their station names match, and the URL is ignored.
 */
package pro.caltalio.miweather8.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class RadarData implements Parcelable {
	public String imageUrl;

	public String stationName;

	public RadarData() {}

	public String getStationName() {
		return this.stationName;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (this == obj) return true;
		// Only the station name is compared, with null matching null, so two radars with different
		// image URLs are equal and collapse to one in a set.
		if (!(obj instanceof RadarData)) return false;

		String otherStationName = ((RadarData)obj).getStationName();
		String stationName = getStationName();
		return stationName == null ? otherStationName == null : stationName.equals(otherStationName);
	}

	@Override
	public int hashCode() {
		String stationName = getStationName();
		// Uses the same field as equals, so equal objects always have equal hash codes; a null
		// name hashes to 0.
		return stationName == null ? 0 : stationName.hashCode();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The Parcel constructor reads the URL first and then the name, and both methods must keep
		// this order.
		parcel.writeString(this.imageUrl);
		parcel.writeString(this.stationName);
	}

	public RadarData(Parcel in) {
		this.imageUrl = in.readString();
		this.stationName = in.readString();
	}

	public static final Creator<RadarData> CREATOR = new Creator<RadarData>() {
		public RadarData createFromParcel(Parcel in) {
			return new RadarData(in);
		}

		public RadarData[] newArray(int size) {
			return new RadarData[size];
		}
	};
}
