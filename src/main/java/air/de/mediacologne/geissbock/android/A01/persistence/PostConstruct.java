/*
 * Contract for objects that ModelObjectCache injects and initialises when they are cached.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

public interface PostConstruct {

	public void postConstruct();

	public boolean shouldPostConstruct();
}
