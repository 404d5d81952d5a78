package app.web.client;

/**
 * Marker with no methods. TextResultCallback holds the WebViewAct itself, so nothing uses it.
 */
public interface ActivityRef {
}
