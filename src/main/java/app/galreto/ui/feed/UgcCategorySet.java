package app.galreto.ui.feed;

import com.solnorio.android.galreto.ui.SplashActivity;

import java.util.HashSet;

/**
 * A set that starts out with one entry, the ugc add category string.
 */
public class UgcCategorySet extends HashSet<String> {

    public UgcCategorySet(SplashActivity activity) {
        add("com.solnorio.android.galreto.category.ugc.add");
    }
}
