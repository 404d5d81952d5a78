package app.db.transaction;

import java.util.List;

import app.db.helper.TransactionBlock;
import app.util.CompatUtils;

/**
 * Calls activateDefault once per id. Every element must be a String, or the cast throws.
 */
public final class DeleteIdsTransaction implements TransactionBlock {

    public final List mIds;

    public DeleteIdsTransaction(List ids) {
        mIds = ids;
    }

    @Override
    public Object run() {
        for (Object id : mIds) {
            CompatUtils.activateDefault((String) id);
        }
        return true;
    }
}
