/*
 * A Runnable that takes a list fragment when built; neither the constructor nor run does any work.
 */
package app.ui.list;

import com.solnorio.android.ui.BaseEnjoyListFragment;

public class ListRefresher implements Runnable {

    public ListRefresher(BaseEnjoyListFragment fragment) {
    }

    @Override
    public void run() {
    }
}
