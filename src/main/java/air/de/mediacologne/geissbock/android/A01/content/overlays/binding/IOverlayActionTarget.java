/*
 * Defines a receiver for overlay actions, which is given the action, its triggering event type and
 * a delegate to report completion or cancellation.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;

public interface IOverlayActionTarget
{
	public interface ExecutionDelegate
	{
		public void done();
		public void cancel();
	}

	public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType);
}
