package app.web.client;

/**
 * Marker with no methods; TextResultCallback casts it to WebViewAct$1.
 */
public interface ActivityRef {
}
