/*
 * Routes each EventMessage to a handler chosen by its integer code and passes along the
 * MainActivity captured at construction. The constructor fills a code-to-handler map. dispatch
 * looks up em.code and calls that handler's handle method. Each handler then switches on the same
 * code to decide what to do, so a code must appear both here and in that handler's switch to have
 * any effect. Codes with no entry are silently ignored.
 */
package ru.calrerel.audiolitera.action;

import java.util.HashMap;

import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.ui.MainActivity;

public class ActionDispatcher {
	private MainActivity activity;
	/**
	 * Keyed by event code, with a separate handler object per code, since the constructor creates
	 * a new instance for every registration.
	 */
	private HashMap<Integer, ActionHandler> handlers;

	public ActionDispatcher(MainActivity activity) {
		this.activity = activity;
		handlers = new HashMap<>();
		// event codes mapped to the handlers that process them
		registerHandler(0, new BookActionHandler());
		registerHandler(1, new BookActionHandler());
		registerHandler(2, new BookActionHandler());
		registerHandler(3, new BookActionHandler());
		registerHandler(9, new BookActionHandler());
		registerHandler(11, new BookActionHandler());
		registerHandler(24, new BookActionHandler());
		registerHandler(14, new BookActionHandler());
		registerHandler(15, new BookActionHandler());
		registerHandler(16, new BookActionHandler());
		registerHandler(12, new BookActionHandler());
		registerHandler(17, new BookActionHandler());
		registerHandler(18, new BookActionHandler());
		registerHandler(37, new BookActionHandler());

		registerHandler(5, new ItemActionHandler());
		registerHandler(23, new ItemActionHandler());
		registerHandler(10, new ItemActionHandler());
		registerHandler(8, new ItemActionHandler());
		registerHandler(25, new ItemActionHandler());
		registerHandler(19, new ItemActionHandler());
		registerHandler(20, new ItemActionHandler());
		registerHandler(13, new ItemActionHandler());
		registerHandler(27, new ItemActionHandler());
		registerHandler(43, new ItemActionHandler());

		registerHandler(6, new BookInfoHandler());
		registerHandler(22, new BookInfoHandler());

		registerHandler(7, new NavigationHandler());

		registerHandler(26, new AppActionHandler());
		registerHandler(28, new AppActionHandler());
		registerHandler(29, new AppActionHandler());
		registerHandler(30, new AppActionHandler());
		registerHandler(31, new AppActionHandler());
		registerHandler(32, new AppActionHandler());
		registerHandler(33, new AppActionHandler());
		registerHandler(34, new AppActionHandler());
		registerHandler(35, new AppActionHandler());
		registerHandler(36, new AppActionHandler());
		registerHandler(38, new AppActionHandler());
		registerHandler(39, new AppActionHandler());

		registerHandler(40, new NavigationActionHandler());
		registerHandler(41, new NavigationActionHandler());
		registerHandler(42, new NavigationActionHandler());
	}

	/**
	 * Uses HashMap.put, so registering a code a second time replaces the earlier handler instead
	 * of adding a second one.
	 */
	public void registerHandler(Integer eventCode, ActionHandler handler) {
		handlers.put(eventCode, handler);
	}

	/**
	 * A missing entry yields null and nothing happens. A handler that is registered but has no
	 * case for the code also does nothing.
	 */
	public void dispatch(EventMessage em) {
		ActionHandler handler = handlers.get(em.code);
		if (handler != null) {
			handler.handle(activity, em);
		}
	}

	/**
	 * Handlers receive the activity so they can navigate, show dialogs, start intents or reach the
	 * audio service through it.
	 */
	public interface ActionHandler {
		void handle(MainActivity activity, EventMessage em);
	}
}
