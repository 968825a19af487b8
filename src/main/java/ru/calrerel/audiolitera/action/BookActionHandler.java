/*
 * Handles book-related codes. It opens genre, tag, banner and creator screens, toggles bookmarks,
 * starts purchases, plays or stops a book, shares a book, downloads or removes audio, offers
 * pay-or-subscribe and shows a cover. em.data carries the object each code needs and is cast
 * without checks, so the sender must put the matching type there. Network-dependent actions check
 * connectivity before payment access through PayManager. Downloads go through chooseDestination,
 * which either asks the user or reuses the stored mode, then queue the book with the audio
 * service's download manager.
 */
package ru.calrerel.audiolitera.action;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.FragNavController;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.book.BannerFragment;
import ru.calrerel.audiolitera.ui.book.CreatorFragment;
import ru.calrerel.audiolitera.ui.book.GenreFragment;
import ru.calrerel.audiolitera.ui.book.TagFragment;
import ru.calrerel.audiolitera.ui.dialogs.CoverDialog;
import ru.calrerel.audiolitera.ui.dialogs.DestinationDialog;
import ru.calrerel.audiolitera.ui.dialogs.PayOrSubscribeDialog;
import ru.calrerel.audiolitera.utils.BookLauncher;
import ru.calrerel.audiolitera.utils.Callback;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class BookActionHandler implements ActionDispatcher.ActionHandler {

	/**
	 * mode is the value chosen through chooseDestination and is passed unchanged to queueBook.
	 */
	private void downloadBook(final MainActivity activity, Book book, Integer mode) {
		activity.getAudioService().getDownloadManager().queueBook(book, mode);
	}

	/**
	 * mode 0: lets the user choose where to download; otherwise the stored mode is used.
	 */
	static void chooseDestination(MainActivity activity, Callback onChosen) {
		if (AppPreferences.getDownloadMode() == 0) {
			DestinationDialog dialog = new DestinationDialog();
			// Uses the activity's getFragmentManager, while the other dialogs in this handler use
			// getSupportFragmentManager.
			dialog.show(activity.getFragmentManager(), null);
			dialog.setListener(onChosen);
		} else {
			// The stored non-zero mode goes straight to the callback with no dialog.
			onChosen.onResult(AppPreferences.getDownloadMode());
		}
	}

	/**
	 * Asks before removing downloads; the message includes the formatted audio size so the user
	 * sees how much will be removed.
	 */
	static void confirmRemoval(MainActivity activity, int title, Long size, DialogInterface.OnClickListener onRemove) {
		// formatSize turns the byte count into text, which is inserted into the removal message
		// template using PriceFormatter's locale.
		String text = String.format(PriceFormatter.getLocale(), activity.getString(R.string.download_manager_remove_audio_text), PriceFormatter.formatSize(size));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.common_ok, onRemove);
		// Cancel only closes the dialog, so onRemove runs solely on OK.
		builder.setNegativeButton(R.string.timer_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				d.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void handle(final MainActivity activity, EventMessage em) {
		// Fetched for every code, though only codes 0 to 3 use it.
		FragNavController navController = activity.getNavController();
		switch (em.code) {
			case 0:
				// Codes 0 to 3 each push a screen. They cast em.data to Genre, String tag, Banner
				// or Creator respectively, and pass its id, or the tag itself, to the fragment
				// factory.
				navController.pushFragment(GenreFragment.newInstance(((Genre) em.data).getId()));
				break;
			case 1:
				navController.pushFragment(TagFragment.newInstance((String) em.data));
				break;
			case 2:
				navController.pushFragment(BannerFragment.newInstance(((Banner) em.data).getId()));
				break;
			case 3:
				navController.pushFragment(CreatorFragment.newInstance(((Creator) em.data).getId()));
				break;
			case 11:
				// Codes 11 and 12 differ only in the flag value. The record from createIfNotExists
				// has its bookmark flag set and is saved through Database.
				BookExtraData bookmarkData = BookExtraData.createIfNotExists((Book) em.data);
				bookmarkData.setIsBookmark(true);
				Database.save(BookExtraData.class, bookmarkData);
				break;
			case 12:
				BookExtraData unbookmarkData = BookExtraData.createIfNotExists((Book) em.data);
				unbookmarkData.setIsBookmark(false);
				Database.save(BookExtraData.class, unbookmarkData);
				break;
			case 14:
				Book book = (Book) em.data;
				// Connectivity is checked first, then access. A book that is already accessible
				// only produces a short toast instead of a payment dialog.
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else if (!PayManager.getInstance().canAccess(book)) {
					PayManager.getInstance().showPaymentDialog(book);
				} else {
					Toast.makeText(activity, "\u041a\u043D\u0438\u0433\u0430 \u0443\u0436\u0435 \u043F\u0440\u0438\u043E\u0431\u0440\u0438\u0442\u0435\u043D\u0430", Toast.LENGTH_SHORT).show();
				}
				break;
			case 15:
				Book played = (Book) em.data;
				activity.getAudioService().getPlayer().playBook(played);
				break;
			case 16:
				activity.getAudioService().getPlayer().stopPlayback(false, false);
				break;
			case 37:
				BookLauncher.share(activity, (Book) em.data);
				break;
			case 9:
				// Declared final so the anonymous callback below can use it.
				final Book downloaded = (Book) em.data;
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else {
					// Without access the user gets pay-or-subscribe with the download title. With
					// access the destination is chosen first, and the Integer from the callback
					// becomes the download mode.
					if (!PayManager.getInstance().canAccess(downloaded)) {
						PayOrSubscribeDialog dialog = PayOrSubscribeDialog.newInstance(R.string.pay_or_subscribe_dialog_download_title, downloaded.getId());
						dialog.show(activity.getSupportFragmentManager(), null);
					} else {
						chooseDestination(activity, new Callback() {
							@Override
							public void onResult(Object data) {
								downloadBook(activity, downloaded, (Integer) data);
							}
						});
					}
				}
				break;
			case 17:
				final Book removed = (Book) em.data;
				// The message shows the book's audio size, and removeBook runs only when the user
				// confirms with OK.
				confirmRemoval(activity, R.string.download_manager_remove_audios_of_book_title, removed.getAudioSize(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.getAudioService().getDownloadManager().removeBook(removed);
					}
				});
				break;
			case 18:
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else {
					// Unlike code 9, no access check is made here; the dialog uses the listen
					// title and the book's id.
					PayOrSubscribeDialog dialog = PayOrSubscribeDialog.newInstance(R.string.pay_or_subscribe_dialog_listen_title,
							((Book) em.data).getId());
					dialog.show(activity.getSupportFragmentManager(), null);
				}
				break;
			case 24:
				Book coverBook = (Book) em.data;
				CoverDialog coverDialog = new CoverDialog();
				Bundle args = new Bundle();
				// CoverDialog receives the book id under the BOOK_ID argument key.
				args.putLong("BOOK_ID", coverBook.getId());
				coverDialog.setArguments(args);
				coverDialog.show(activity.getSupportFragmentManager(), null);
				break;
		}
	}
}
