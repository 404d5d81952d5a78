/*
 * Common Serializable base for the upgrade models; it adds no fields or methods.
 */
package app.upgrade.model;

import java.io.Serializable;

public class ModelBase implements Serializable {}
