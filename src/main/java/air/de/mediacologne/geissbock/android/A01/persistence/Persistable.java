package air.de.mediacologne.geissbock.android.A01.persistence;

/**
 * Marker interface with no members.
 */
public interface Persistable {

}
