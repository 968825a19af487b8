/*
 * Builds the profile screen's list and turns taps on its rows into application events or dialogs.
 * createItemsRequests rebuilds the rows on each call, choosing an auth header or an account menu
 * from UserSession's login state, followed by the fixed rows made in init. Every row shares one
 * click listener that dispatches on the row id. Login and registration go through an AuthDialog
 * whose two subjects are observed by two Disposables, which are dropped before each new
 * subscription and on dismiss, and re-attached in onResume when the dialog is found by its tag. A
 * password change keeps a third Disposable, and onDestroyView disposes all three.
 */
package ru.calrerel.audiolitera.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.bus.events.AppEvent
import ru.calrerel.audiolitera.bus.events.AuthCredentials
import ru.calrerel.audiolitera.common.DialogStyle
import ru.calrerel.audiolitera.common.PlaybackSpeed
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.extensions.inputLayout
import ru.calrerel.audiolitera.extensions.passwordInput
import ru.calrerel.audiolitera.extensions.showProgress
import ru.calrerel.audiolitera.internet.model.Comment
import ru.calrerel.audiolitera.list.ItemsRequests
import ru.calrerel.audiolitera.list.items.AudioLiteraItem
import ru.calrerel.audiolitera.list.items.EmptyItem
import ru.calrerel.audiolitera.list.items.NavigationItem
import ru.calrerel.audiolitera.list.items.ProfileHeaderItem
import ru.calrerel.audiolitera.list.items.SpacerItem
import ru.calrerel.audiolitera.pay.PayManager
import ru.calrerel.audiolitera.session.UserSession
import ru.calrerel.audiolitera.ui.dialogs.AuthDialog
import ru.calrerel.audiolitera.utils.DateFormatUtils

class MyProfileFragment : ru.calrerel.audiolitera.ui.fragments.ListFragment() {
    /**
     * Holds the latest password-change request so onDestroyView can cancel it; each submit
     * replaces it.
     */
    private var _changePasswordSubscriber: Disposable? = null
    /**
     * Both auth Disposables are reset together by unsubscribeProfileSubscribers before any new
     * pair is stored, so an overwritten reference never leaves an old subscription running.
     */
    private var _loginSubscriber: Disposable? = null
    private var _registerSubscriber: Disposable? = null

    /**
     * Rows shown in every login state; built once in init and appended after the state-dependent
     * rows on each rebuild.
     */
    private val _items = ArrayList<ru.calrerel.audiolitera.list.items.AudioLiteraItem<out androidx.recyclerview.widget.RecyclerView.ViewHolder>>()
    /**
     * One listener for all rows, so the row id passed to NavigationItem alone selects the branch
     * in onNavigationItemClick.
     */
    private val mOnNavigationItemClickListener: ru.calrerel.audiolitera.list.items.NavigationItem.OnNavigationItemClickListener = ru.calrerel.audiolitera.list.items.NavigationItem.OnNavigationItemClickListener { onNavigationItemClick(it) }

    init {
        // Ids here are 0, 1, 2, 4, 5, 6; ids 7 to 9 belong to the logged-in rows built in
        // createItemsRequests, so a new row needs an id unused by both sets.
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_subscription_item, 0, mOnNavigationItemClickListener))
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_support_item, 1, mOnNavigationItemClickListener))
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_comments_item, 2, mOnNavigationItemClickListener))
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_notifications_item, 4, mOnNavigationItemClickListener))
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_promo_code_item, 5, mOnNavigationItemClickListener))
        _items.add(ru.calrerel.audiolitera.list.items.NavigationItem(ru.calrerel.audiolitera.R.string.my_profile_restore_purchases_item, 6, mOnNavigationItemClickListener))
    }

    private fun changePassword() {
        // Returns early when detached, because requireContext below would throw instead.
        if (this@MyProfileFragment.context == null) {
            return
        }

        val context = requireContext()
        MaterialDialog(context, DialogStyle()).show {

            // On mismatch the dialog stays open with an error on its input layout; noAutoDismiss
            // keeps the positive action from closing it, so only a successful request dismisses
            // it.
            passwordInput(null, null, R.string.change_password_first, R.string.change_password_confirm, null, null, null, null, 1, 1, null, null, true, false) { dialog, input1, input2 ->
                if (input1.toString() != input2.toString()) {
                    inputLayout(dialog).error = "Пароли не совпадают"
                    return@passwordInput
                }

                // Progress stays on until the request ends; the error branch turns it off so the
                // user can retry.
                dialog.showProgress(true)

                // The request runs on the io scheduler and its callbacks return to the main
                // thread, where the dialog can be touched.
                val disposable = ru.calrerel.audiolitera.internet.Client.getInstance().changePassword(input1.toString())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                                { dialog.dismiss() },
                                { e ->
                                    if (e is ru.calrerel.audiolitera.internet.Client.ApiStatusException) {
                                        showError("Пользователь с таким емейлом не найден")
                                    } else {
                                        showError("Не удалось изменить пароль")
                                    }
                                    dialog.showProgress(false)
                                }
                        )
                _changePasswordSubscriber = disposable

            }
            noAutoDismiss()
            negativeButton(R.string.material_dialog_cancel, null) { it.dismiss() }
        }
    }

    /**
     * Only forwards the entered credentials as an AppEvent; the login itself is handled by whoever
     * receives the event.
     */
    private fun createLoginSubscriber(authDalog: AuthDialog) {
        _loginSubscriber = authDalog.loginSubject.subscribe(io.reactivex.functions.Consumer {
            EventBus.getDefault().post(AppEvent(40, AuthCredentials(it.email, it.password)))
        })
    }

    private fun createRegisterSubscriber(authDalog: AuthDialog) {
        _registerSubscriber = authDalog.registerSubject.subscribe(io.reactivex.functions.Consumer {
            EventBus.getDefault().post(AppEvent(44, AuthCredentials(it.email, it.password)))
        })
    }

    private fun onNavigationItemClick(item: NavigationItem) {
                // Ids 0 to 6 come from the fixed rows and 7 to 9 from the logged-in menu; no row
                // uses 3, and an unmatched id does nothing.
                when (item.id) {

                // subscription
                0 -> {
                    // The expiry dialog needs both a logged-in user and
                    // PlaybackSpeed.hasActiveSubscription; otherwise the event for this row is
                    // posted instead.
                    if (UserSession.isLoggedIn() && PlaybackSpeed.hasActiveSubscription()) {
                        val msg = "Ваша подписка активна до "+ DateFormatUtils.format(PayManager.getInstance().subscription.expireDate)
                        MaterialDialog(requireContext(), DialogStyle()).show {
                            message(null, msg, null)
                            a(true)
                            positiveButton(R.string.common_ok, null, null)
                        }
                    } else {
                        EventBus.getDefault().post(AppEvent(51, null))
                    }
                }
                // support
                1 -> EventBus.getDefault().post(AppEvent(32, null))
                // comments
                2 -> {
                    // A logged-in user fills the comment's user id, name and photo; a guest fills
                    // only appId.
                    val comment = Comment()
                    if (UserSession.isLoggedIn()) {
                        comment.userId = UserSession.getUser().id.toString()
                        comment.name = UserSession.getUser().name
                        comment.photo =  UserSession.getUser().photoUrl
                    } else {
                        comment.appId = UserSession.getAppId() }

                    EventBus.getDefault().post(AppEvent(50, comment))
                }
                // notifications
                4 -> EventBus.getDefault().post(AppEvent(43, null))
                // promo code
                5 -> EventBus.getDefault().post(AppEvent(52, null))
                // restore purchases
                6 -> EventBus.getDefault().post(AppEvent(36, null))

                // change user data
                7 -> EventBus.getDefault().post(AppEvent(46, null))
                // change password
                8 -> changePassword()

                // logout
                9 -> EventBus.getDefault().post(AppEvent(41, null))
            }
            }

    fun showAuthDialog(email: String? = null) {
        // Drops any live pair first, so showing the dialog twice cannot leave two sets of subjects
        // forwarding credentials.
        unsubscribeProfileSubscribers()
        val dialog = AuthDialog.newInstance(email)
        subscribeOnAuthDialog(dialog)

        // The tag is what onResume searches for when re-attaching subscribers.
        dialog.show(requireActivity().supportFragmentManager, "AuthDialog")
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { onAuthDialogDismissed(it) })
    }

    private fun subscribeOnAuthDialog(authDialog: AuthDialog) {
        createLoginSubscriber(authDialog)
        createRegisterSubscriber(authDialog)
    }

    /**
     * Dismissal ends the auth subscriptions and calls DateFormatUtils.hideKeyboard with the
     * activity.
     */
    private fun onAuthDialogDismissed(dialog: DialogInterface) {
        unsubscribeProfileSubscribers()
        DateFormatUtils.hideKeyboard(requireActivity())
    }

    override fun getTitle(): String {
        return getString(R.string.tab_my_profile)
    }

    override fun onDatabaseUpdated(fromLocal: Boolean, updatedBooks: List<Book>) {
    }

    private fun unsubscribeProfileSubscribers() {
        _loginSubscriber?.let {
            // The isDisposed check makes repeated calls harmless, since these helpers run from
            // several paths.
            if (!it.isDisposed()) it.dispose()
        }

        _registerSubscriber?.let {
            if (!it.isDisposed()) it.dispose()
        }
    }

    private fun unsubscribePwdSubscribers() {
        _changePasswordSubscriber?.let {
            if (!it.isDisposed()) it.dispose()
        }
    }

    /**
     * Login state is read on each call, so rebuilding after a login or logout swaps the auth
     * header for the account menu or back.
     */
    override fun createItemsRequests(itemsRequests: ItemsRequests) {

        val authHeader = ProfileHeaderItem()
        authHeader.setButtonClickListener { showAuthDialog() }

        val userMenuItems = ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>()
        userMenuItems.add(NavigationItem(R.string.my_profile_user_logged_change_data, 7, mOnNavigationItemClickListener))
        userMenuItems.add(NavigationItem(R.string.my_profile_user_logged_change_password, 8, mOnNavigationItemClickListener))
        // This row takes an extra colour argument, unlike the other navigation rows.
        userMenuItems.add(NavigationItem(R.string.my_profile_user_logout, R.color.red, 9, mOnNavigationItemClickListener))
        userMenuItems.add(EmptyItem(R.layout.empty_item))

        // Cleared first so a rebuild replaces the earlier rows instead of appending to them.
        itemsRequests.clear()

        itemsRequests.add(SpacerItem())
        itemsRequests.addIf(!UserSession.isLoggedIn(), authHeader)
        itemsRequests.addIf(UserSession.isLoggedIn(), userMenuItems)
        itemsRequests.add(_items)
        itemsRequests.prepareNewItems()
    }

    override fun onCreateView(view: View?, savedInstanceState: Bundle?) {

        super.onCreateView(view, savedInstanceState)
        // Two divider decorations are added, each given a different holder class.
        recyclerView.addItemDecoration(ru.calrerel.audiolitera.list.decorations.DividerDecoration(context, R.color.divider, ru.calrerel.audiolitera.list.holders.DividerExcludedItem::class.java))
        recyclerView.addItemDecoration(ru.calrerel.audiolitera.list.decorations.DividerDecoration(context, R.color.divider, ru.calrerel.audiolitera.list.holders.DividerExcludedHeader::class.java))
    }

    override fun onDestroyView() {

        // Disposing before super means no subscription callback runs against a view that is being
        // torn down.
        unsubscribeProfileSubscribers()
        unsubscribePwdSubscribers()
        super.onDestroyView()
    }

    override fun onResume() {

        super.onResume()
        // The auth dialog can outlive a view recreation under its tag; re-attach the login and
        // register subscribers to it. A resume without a view recreation still holds the earlier
        // pair, so it is dropped first, as in showAuthDialog.
        val dialog = requireActivity().supportFragmentManager.findFragmentByTag("AuthDialog") as AuthDialog?
        if (dialog != null) {
            unsubscribeProfileSubscribers()
            subscribeOnAuthDialog(dialog)
        }

    }
}
