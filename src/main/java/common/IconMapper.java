package common;

/**
 * Maps a weather's source key to the logo of its data source.
 */
public class IconMapper {
    public static final String[] PROVIDERS = {"metno", "foreca"};

    /** Index of the provider named in the source key, 0 (met.no) by default. */
    public static int getIconCode(String sourceKey) {
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (sourceKey != null && sourceKey.toLowerCase().contains(PROVIDERS[i])) {
                return i;
            }
        }
        return 0;
    }

    public static int getIconResource(int code) {
        return ProviderIcons.getProviderIconRes(PROVIDERS[code]);
    }
}
