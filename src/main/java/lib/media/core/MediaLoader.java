/*
 * The single enum constant is the process-wide holder. init stores both references in public
 * mutable fields, so a later init replaces them.
 */
package lib.media.core;

import lib.media.core.config.base.MediaConfig;
import lib.media.core.engine.image.ImageEngine;

/**
 * Process-wide media set-up: the image engine and its config, given once by AndroidApp.onCreate.
 */
public enum MediaLoader {
    INSTANCE;
    public ImageEngine imageEngine;
    public MediaConfig config;

    public void init(ImageEngine imageEngine, MediaConfig config) {
        this.imageEngine = imageEngine;
        this.config = config;
    }
}
