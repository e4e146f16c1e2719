package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;

/**
 * Names one preview image: a folio's cover in an orientation at a size. A height of 0 means the
 * height follows the image's aspect ratio at the given width.
 */
public class PreviewDescriptor
{
	public final Folio folio;

	public final Orientation orientation;

	public final Dimension dimensions;

	public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions)
	{
		this.folio = folio;
		this.orientation = orientation;
		this.dimensions = dimensions;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof PreviewDescriptor))
			return false;
		PreviewDescriptor descriptor = (PreviewDescriptor) other;
		return folio.getId().equals(descriptor.folio.getId()) && orientation == descriptor.orientation
				&& dimensions.equals(descriptor.dimensions);
	}

	@Override
	public int hashCode()
	{
		return (folio.getId().hashCode() * 31 + orientation.hashCode()) * 31 + dimensions.hashCode();
	}

	@Override
	public String toString()
	{
		return folio.getId() + " " + orientation + " " + dimensions;
	}
}
