package core;

/**
 * An icon pack as this package's screens show it: its key or package name and its name.
 */
public class LocationInfo {
    public String packageName;
    public String name;
}
