package common;

/**
 * Turns sea-level pressure (hPa) into the pressure at an altitude (m) for an air temperature (°C),
 * with the barometric formula.
 */
public class PressureCalculator {
    public final float seaLevelPressure;
    public final float altitude;
    public final float temperature;
    public float value;

    public PressureCalculator(float seaLevelPressure, float altitude, float temperature) {
        this.seaLevelPressure = seaLevelPressure;
        this.altitude = altitude;
        this.temperature = temperature;
    }

    public PressureCalculator calculate() {
        double lapse = 0.0065d * this.altitude;
        this.value = (float) (this.seaLevelPressure * Math.pow(1.0d - lapse / (this.temperature + lapse + 273.15d), 5.257d));
        return this;
    }

    public float getValue() {
        return this.value;
    }
}
