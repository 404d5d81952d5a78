/*
 * Empty interface with no methods; WebViewActHolder implements it.
 */
package app.web.client;

public interface WebActionListener {
}
