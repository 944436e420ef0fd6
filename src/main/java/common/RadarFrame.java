package common;

/**
 * One radar frame: its time (yyyyMMddHHmmss, local), the id of the source that made it and the
 * path of its image at the base URL.
 */
public class RadarFrame {
    public final String timeString;
    public final int dataSourceId;
    public final String imagePath;

    public RadarFrame(String timeString, int dataSourceId, String imagePath) {
        this.timeString = timeString;
        this.dataSourceId = dataSourceId;
        this.imagePath = imagePath;
    }

    public String getTimeString() {
        return this.timeString;
    }

    public int getDataSourceId() {
        return this.dataSourceId;
    }
}
