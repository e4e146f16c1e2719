/*
 * Fixed set of four marketplace values, with NONE as the no-marketplace option.
 */
package air.de.mediacologne.geissbock.android.A01.library.model;

public enum Marketplace {
	AMAZON,
	GOOGLE,
	SAMSUNG,
	NONE
}
