/*
 * Contract for serializable objects that expose a text label.
 */
package app.model.api;

import java.io.Serializable;

public interface Labeled extends Serializable {
    String label();
}
