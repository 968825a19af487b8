/*
 * Carries out app-level actions for codes 26, 28 to 36, 38 and 39. These cover showing web-content
 * dialogs, closing open dialogs, handing a search query to the activity, a chained rating prompt,
 * composing a support email, opening the site or community pages, restoring purchases and sharing
 * the app. The rating flow re-enters handle with new EventMessage codes 31 or 32 from button
 * listeners, so those codes act both as dispatched events and as internal steps. Links meant for
 * an installed app fall back to a web address when ActivityNotFoundException is thrown.
 */
package ru.calrerel.audiolitera.action;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.dialogs.WebContentDialog;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.utils.ShareLauncher;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class AppActionHandler implements ActionDispatcher.ActionHandler {

	/**
	 * Walks the fragment tree depth-first and dismisses every DialogFragment it meets at any
	 * nesting level. dismissAllowingStateLoss lets this run even after the activity's state has
	 * been saved.
	 */
	private void dismissFragmentDialogs(FragmentManager fm) {
		List<Fragment> fragments = fm.getFragments();
		if (fragments == null) return;
		for (final Fragment fragment : fragments) {
			if (fragment instanceof DialogFragment) {
				DialogFragment dialog = (DialogFragment) fragment;
				dialog.dismissAllowingStateLoss();
			}
			//and recursively check all children of all fragments too
			if (fragment == null || fragment.getChildFragmentManager() == null) continue;
			FragmentManager childManager = fragment.getChildFragmentManager();
			if (childManager != null) {
				dismissFragmentDialogs(childManager);
			}
		}
	}

	@Override
	public void handle(final MainActivity activity, EventMessage em) {
		switch (em.code) {
			case 39:
				// Shows a WebContentDialog built from a title resource and a numeric content id.
				// Code 28 does the same with a different pair.
				WebContentDialog.newInstance(R.string.promo_info_title, 66926L).show(activity.getSupportFragmentManager(), null);
				break;
			case 26:
				// Code 26 only closes dialogs, while code 29 below closes them and then applies a
				// query.
				dismissFragmentDialogs(activity.getSupportFragmentManager());
				break;
			case 28:
				WebContentDialog.newInstance(R.string.about_title, 4065L).show(activity.getSupportFragmentManager(), null);
				break;
			case 29:
				dismissFragmentDialogs(activity.getSupportFragmentManager());
				// em.data is cast to String without a check, so the sender must put the query text
				// there.
				activity.setPendingSearchQuery((String) em.data);
				break;
			case 30:
				// The question resource is formatted with the app name as its argument.
				String q = activity.getString(R.string.message_like_question, activity.getString(R.string.app_name));
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// setCancelable(false) means this prompt can only be left through one of its
				// buttons.
				builder.setTitle(R.string.message_like_question_title).
						setMessage(q).
						setCancelable(false).
						setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes re-enters handle with code 31, the store-rating prompt.
								handle(activity, new EventMessage(31, null));
								dialog.dismiss();
							}
						});

				// No opens a second prompt offering support. Its Yes re-enters handle with code 32
				// to compose the support email. The first prompt is cancelled right after the
				// second is shown.
				builder.setNegativeButton(R.string.common_no_bad_app, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog.Builder b = new AlertDialog.Builder(activity);
						b.setTitle(R.string.message_support_question_title);
						b.setMessage(R.string.message_support_question).
								setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										handle(activity, new EventMessage(32, null));
										dialog.dismiss();
									}
								}).
								setNegativeButton(R.string.common_no_thanks, null);
						b.show();
						dialog.cancel();
					}
				});

				builder.show();
				break;
			case 31:
				// Only the positive button records the app as liked. The flag is set before the
				// launch attempt, so it stays set whichever store link opens.
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.message_estimate_question_title);
				b.setMessage(R.string.message_estimate_question).
						setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppPreferences.setAppLiked(true);
								try {
									// Tries the store app's market scheme first. If no activity
									// handles it, the catch opens the store's web page for the
									// same package name.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
								} catch (ActivityNotFoundException anfe) {
									activity.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
								}
								dialog.dismiss();
							}
						}).
						setNegativeButton(R.string.common_no_thanks, null);
				b.show();
				break;
			case 32:
				// A mailto intent addressed to the support email resource with a preset subject,
				// wrapped in a chooser so the user picks the mail app.
				Intent message = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts(
								"mailto", activity.getString(R.string.support_email), null));
				message.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.navigation_support_subject));
				Intent intent = Intent.createChooser(message, activity.getString(R.string.navigation_support));
				activity.startActivity(intent);
				break;
			case 33:
				Intent web = new Intent("android.intent.action.VIEW", android.net.Uri
						.parse(activity.getString(R.string.site_application)));
				activity.startActivity(web);
				break;
			case 34:
				try {
					// Same app-link-then-web pattern as the rating prompt, with the group id
					// resource used in both addresses.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://profile/-" + activity.getString(R.string.vk_group_id))));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vk.com/club" + activity.getString(R.string.vk_group_id))));
				}
				break;
			case 35:
				try {
					// Same fallback pattern, with the page id resource.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + activity.getString(R.string.fb_group_id))));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + activity.getString(R.string.fb_group_id))));
				}
				break;
			case 36:
				// Restoring purchases is only attempted when the network is available. Otherwise
				// the activity's no-internet dialog is shown instead.
				if (!PriceFormatter.isNetworkAvailable(activity)) {
					activity.showNoInternetDialog();
				} else {
					PayManager.getInstance().restorePurchases();
				}
				break;
			case 38:
				ShareLauncher.share(activity);
				break;
		}
	}
}
