/*
 * A TransactionBlock that saves feed urls in list order and returns true once all are saved. An
 * exception from saveFeedUrl stops the loop and propagates out of run.
 */
package app.db.transaction;

import java.util.List;

import app.db.helper.TransactionBlock;
import app.util.CompatUtils;

/**
 * Calls saveFeedUrl once per url. Every element must be a String, or the cast throws.
 */
public final class SaveUrlsTransaction implements TransactionBlock {

    public final List mUrls;

    public SaveUrlsTransaction(List urls) {
        mUrls = urls;
    }

    @Override
    public Object run() {
        for (Object url : mUrls) {
            CompatUtils.saveFeedUrl((String) url);
        }
        return true;
    }
}
