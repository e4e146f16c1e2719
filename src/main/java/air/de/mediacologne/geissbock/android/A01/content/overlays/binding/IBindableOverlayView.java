/*
 * Declares what an overlay view needs in order to take part in bindings: it registers and
 * unregisters its children with an OverlayBindingActionService, reacts to match results, and
 * publishes events and property changes through two signals.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayView;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MatchOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

public interface IBindableOverlayView extends IOverlayView
{
	public void registerChildrenForBinding(OverlayBindingActionService actionService);

	public void unregisterChildrenForBinding(OverlayBindingActionService actionService);

	public void handleMatch(MatchOverlayBinding binding, boolean isMatched);

	public Signal<Event> getEventSignal();

	public Signal<PropertyChange> getPropertyChangeSignal();

	/**
	 * Payload of getEventSignal, holding the emitting view and the binding event type that fired.
	 */
	public final static class Event
	{
		public IBindableOverlayView		view;
		public OnEventOverlayBinding.Type type;
	}

	public final static class PropertyChange
	{
		public IBindableOverlayView 	view;
		public String 					name;
		public String 					value;
	}
}
