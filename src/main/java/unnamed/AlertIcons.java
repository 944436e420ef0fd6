package unnamed;

import common.IconMapper;

/**
 * The logo of the source that a weather statement links to.
 */
public class AlertIcons {
    public static int getSourceType(String statementUrl) {
        return IconMapper.getIconCode(statementUrl);
    }

    public static int getIconRes(int sourceType) {
        return IconMapper.getIconResource(sourceType);
    }
}
