/*
 * An empty serializable type whose only member is a fixed serialVersionUID.
 */
package app.model;

import java.io.Serializable;

/**
 * Payload
 */
public class Payload implements Serializable {

    public static final long serialVersionUID = -987505134009109592L;

}
