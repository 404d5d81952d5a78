/*
 * Common base for list items, each both a binding Item and Serializable.
 */
package app.feed.item;

import java.io.Serializable;

import app.binding.recycler.items.Item;

public abstract class BaseItem implements Item, Serializable {
}
