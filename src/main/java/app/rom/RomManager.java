/*
 * A singleton resolver with a static shared Context and a component array, both unset at first.
 * Its private constructor means the only instance is the one RomManagerHolder creates.
 */
package app.rom;

import android.content.Context;

public class RomManager extends BrandResolver {

    public static Context appContext;
    public String[] components = null;

    private RomManager() {

    }

    public static class RomManagerHolder {
        public static RomManager instance = new RomManager();
    }

}
