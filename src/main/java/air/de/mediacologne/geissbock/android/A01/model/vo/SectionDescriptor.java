package air.de.mediacologne.geissbock.android.A01.model.vo;

import java.io.Serializable;

/**
 * POJO that provides information about a section
 */
public class SectionDescriptor implements Serializable
{
	/**
	 * Name and server version of one section; both stay null until set.
	 */
	public String name = null;
	public Integer serverVersion = null;
}
