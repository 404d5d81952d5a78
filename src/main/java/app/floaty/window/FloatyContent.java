/*
 * Lets a FloatDialog hand the building of its view to another object, which receives both the
 * service and the dialog itself.
 */
package app.floaty.window;

import android.view.View;

import com.stardust.enhancedfloaty.FloatyService;

/**
 * What a FloatDialog shows: the content builds the window's view (and wires its listeners) when the
 * service creates the window.
 */
public interface FloatyContent {

    View inflateView(FloatyService service, FloatDialog window);

    /**
     * Base class of the contents.
     */
    abstract class Base implements FloatyContent {
    }
}
