package ru.calrerel.audiolitera.action;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.book.BookPlaylistFragment;
import ru.calrerel.audiolitera.ui.book.PlayerFragment;
import ru.calrerel.audiolitera.ui.dialogs.PayOrSubscribeDialog;
import ru.calrerel.audiolitera.utils.Callback;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

/**
 * Handles what the rows of a book's page and the players post: the book page, one audio's
 * download and removal, saved places, the sleep timer and the playback speed.
 */
public class ItemActionHandler implements ActionDispatcher.ActionHandler {

	// Sleep timer choices, in the order of R.array.timer_dialog_items; the index is the scheduler
	// mode. 0 turns the timer off, -1 stops at the end of the current audio.
	private static final int[] TIMER_MILLISECONDS = {0, 15 * 60000, 30 * 60000, 45 * 60000, 60 * 60000, -1};

	/**
	 * Choices of the speed dialog. The stored speed is checked only on an exact float match with
	 * one of these.
	 */
	private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

	private void downloadAudio(MainActivity activity, Audio audio, Integer mode) {
		activity.getAudioService().getDownloadManager().queueAudio(audio, mode);
	}

	@Override
	public void handle(final MainActivity activity, EventMessage em) {
		// Codes not listed here are ignored.
		switch (em.code) {
			case 5:
				// Opens the book's page.
				activity.getNavController().pushFragment(BookPlaylistFragment.newInstance(((Book) em.data).getId()));
				break;
			case 23:
				// The player's titles: the panel is collapsed so the opened page is seen.
				activity.collapsePlayer();
				activity.getNavController().pushFragment(BookPlaylistFragment.newInstance(((Book) em.data).getId()));
				break;
			// Gated as the book's download (code 9): network, then access, then destination.
			case 10:
				final Audio audio = (Audio) em.data;
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else if (!PayManager.getInstance().canAccess(audio)) {
					PayOrSubscribeDialog.newInstance(R.string.pay_or_subscribe_dialog_download_title, audio.getBookId())
							.show(activity.getSupportFragmentManager(), null);
				} else {
					// The chosen destination comes back as the Integer download mode.
					BookActionHandler.chooseDestination(activity, new Callback() {
						@Override
						public void onResult(Object data) {
							downloadAudio(activity, audio, (Integer) data);
						}
					});
				}
				break;
			case 13:
				final Audio removed = (Audio) em.data;
				// The dialog shows the audio's size. Removal runs only when the user confirms.
				BookActionHandler.confirmRemoval(activity, R.string.download_manager_remove_audio_title, removed.getAudioSize(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.getAudioService().getDownloadManager().removeFromStorage(removed);
					}
				});
				break;
			case 19:
				// A saved place: the audio at the position it is played or was left at.
				Audio current = (Audio) em.data;
				Track track = new Track();
				track.setAudioId(current.getId());
				// The position is taken from the player for this audio.
				track.setPosition(activity.getAudioService().getPlayer().getAudioPosition(current));
				Database.save(Track.class, track);
				Toast.makeText(activity, R.string.track_saved, Toast.LENGTH_SHORT).show();
				break;
			case 20:
				// The row is already gone from the list; the place goes from the database too.
				Database.delete(Track.class, em.data);
				break;
			case 25:
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else {
					PayOrSubscribeDialog.newInstance(R.string.pay_or_subscribe_dialog_listen_title, ((Book) em.data).getId())
							.show(activity.getSupportFragmentManager(), null);
				}
				break;
			case 8:
				final PlaybackManager player = activity.getAudioService().getPlayer();
				// When the timer is off, choice 0 ("off") is checked. Otherwise the scheduler mode
				// is also the index into TIMER_MILLISECONDS.
				int checked = player.isSchedulerActive() ? player.getSchedulerMode() : 0;
				new AlertDialog.Builder(activity)
						.setTitle(R.string.timer_dialog_title)
						.setSingleChoiceItems(R.array.timer_dialog_items, checked, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which serves as both the mode and the index. Choosing 0 passes 0
								// ms, and the last choice passes -1.
								player.startScheduler(which, TIMER_MILLISECONDS[which]);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.timer_dialog_cancel, null)
						.show();
				break;
			case 27:
				// The player reports that the sleep timer has run out.
				Toast.makeText(activity, R.string.timer_finished, Toast.LENGTH_LONG).show();
				break;
			case 43:
				final PlaybackManager speedPlayer = activity.getAudioService().getPlayer();
				String[] labels = new String[SPEEDS.length];
				// -1 leaves no choice checked when the stored speed is not among SPEEDS.
				int selected = -1;
				for (int i = 0; i < SPEEDS.length; i++) {
					labels[i] = PlayerFragment.formatSpeed(SPEEDS[i]);
					// An exact float comparison. A stored speed that is not one of SPEEDS matches
					// none of them.
					if (SPEEDS[i] == AppPreferences.getPlaybackSpeed()) {
						selected = i;
					}
				}
				new AlertDialog.Builder(activity)
						.setTitle(R.string.speed_dialog_title)
						.setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The player stores the value and applies it as the playback speed.
								speedPlayer.setSpeed(SPEEDS[which]);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.timer_dialog_cancel, null)
						.show();
				break;
		}
	}
}
