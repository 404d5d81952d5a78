/*
 * A marker type that bounds TabAdapter's item type; it declares no methods.
 */
package app.ui.tabs.item;

public interface TabItem {}
