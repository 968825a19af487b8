/*
 * Turns two event codes into account work: one opens the login dialog on the activity's fragment
 * manager, the other clears the stored account, tells the pay manager, then refreshes the
 * navigation.
 */
package ru.calrerel.audiolitera.action;

import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.dialogs.LogInDialog;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

/**
 * Account actions: 40 opens the login dialog, 41 signs out.
 */
public class NavigationActionHandler implements ActionDispatcher.ActionHandler {
	@Override
	public void handle(MainActivity activity, EventMessage em) {
		switch (em.code) {
			case 40:
				new LogInDialog().show(activity.getSupportFragmentManager(), null);
				break;
			case 41:
				// Signing out forgets the account's e-mail
				AppPreferences.setUserEmail("");
				PayManager.getInstance().notifyBookChanged(null);
				// Comes after the e-mail is cleared, so a redraw that reads the account sees it
				// empty.
				activity.refreshNavigation();
				break;
		}
	}
}
