/*
 * Opens the book-people screen for a book by pushing BookPeopleFragment with the book's id. The
 * second argument is 1 for code 6 and 0 for code 22. Any other code does nothing.
 */
package ru.calrerel.audiolitera.action;

import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.ui.FragNavController;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.book.BookPeopleFragment;

public class BookInfoHandler implements ActionDispatcher.ActionHandler {
	@Override
	public void handle(MainActivity activity, EventMessage em) {
		FragNavController navController = activity.getNavController();
		switch (em.code) {
			case 6:
				navController.pushFragment(BookPeopleFragment.newInstance(((Book) em.data).getId(), 1));
				break;
			case 22:
				navController.pushFragment(BookPeopleFragment.newInstance(((Book) em.data).getId(), 0));
				break;
		}
	}
}
