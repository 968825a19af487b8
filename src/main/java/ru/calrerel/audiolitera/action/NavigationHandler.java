/*
 * Closes the activity's search for code 7 and ignores every other code.
 */
package ru.calrerel.audiolitera.action;

import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.ui.MainActivity;

public class NavigationHandler implements ActionDispatcher.ActionHandler {
	@Override
	public void handle(MainActivity activity, EventMessage em) {
		switch (em.code) {
			case 7:
				activity.closeSearch();
				break;
		}
	}
}
