package air.de.mediacologne.geissbock.android.A01.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest
{
	private final StorageUtils _storageUtils = MainApplication.getApplication().getApplicationGraph().get(StorageUtils.class);

	@Test
	public void internalIsSelectedUntilAnotherVolumeIsPicked()
	{
		assertEquals("internal", _storageUtils.getSelectedLocationVolumeId());
		assertTrue(_storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId()).isInternal());
		assertTrue(_storageUtils.getLocation(null).isInternal());

		_storageUtils.setSelectedLocationVolumeId("card");
		_storageUtils.setSelectedLocationVolumeId(null);
		assertEquals("internal", _storageUtils.getSelectedLocationVolumeId());
	}

	@Test
	public void pickedVolumeThatIsGoneIsDescribedButNotWritable()
	{
		_storageUtils.setSelectedLocationVolumeId("removed-card");
		_storageUtils.setSelectedLocationCapacity(42L);

		StorageLocation location = _storageUtils.getLocation("removed-card");
		assertEquals("removed-card", location.getVolumeId());
		assertEquals(42L, location.getTotalBytes());
		assertFalse(location.canWrite());
		// Any other unknown volume is not there at all.
		assertNull(_storageUtils.getLocation("other-card"));
	}
}
