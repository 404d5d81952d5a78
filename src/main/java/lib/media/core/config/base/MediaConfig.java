package lib.media.core.config.base;

/**
 * Media settings handed to MediaLoader.init; start-up uses the defaults.
 */
public class MediaConfig {
}
