/*
 * Declares an empty class with no fields or methods.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

public class ModificationKey {}
