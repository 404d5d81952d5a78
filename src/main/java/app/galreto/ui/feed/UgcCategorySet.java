/*
 * A set of strings that starts out holding one fixed category key.
 */
package app.galreto.ui.feed;

import android.app.Activity;

import java.util.HashSet;

public class UgcCategorySet extends HashSet<String> {

    public UgcCategorySet(Activity activity) {
        add("com.solnorio.android.galreto.category.ugc.add");
    }
}
