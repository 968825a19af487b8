/*
 * Renders the comment-entry row for a book and hands typed comments to whoever subscribes.
 * bindViewHolder fills the name and avatar from UserSession, dims the container for guests and
 * wires two click handlers. The send button pushes the input text into a PublishSubject exposed by
 * getSendButtonObservable, then hides the keyboard and clears the field. Tapping the container
 * posts an AppEvent on the default EventBus for logged-in users, or opens a login-or-later dialog
 * for guests. Subscribers must attach before a send, since the subject does not replay earlier
 * values.
 */
package ru.calrerel.audiolitera.list.items

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus
import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.user.UserSession
import ru.calrerel.audiolitera.utils.DateFormatUtils
import ru.calrerel.audiolitera.model.events.AppEvent
import ru.calrerel.audiolitera.list.AudioLiteraAdapter
import ru.calrerel.audiolitera.list.views.CommentPostViewHolder

class CommentPostItem(private val book: Book) : AudioLiteraItem<CommentPostViewHolder>() {

    private val TAG = CommentPostItem::class.simpleName

    /**
     * Text emitted while nobody is subscribed is lost. Empty input is emitted too, because
     * submitComment does not check it.
     */
    private val sendButtonSubject: PublishSubject<String> = PublishSubject.create()

    override fun getLayoutRes(): Int {
        return R.layout.comment_post
    }

    override fun bindViewHolder(adapter: AudioLiteraAdapter, holder: CommentPostViewHolder, position: Int, payloads: MutableList<Any>?, userData: Any?) {
        val context = holder.itemView.context
        holder.userNameView.text = UserSession.getUserName()
        if (UserSession.isLoggedIn()) {
            holder.postContainer.alpha = 1f
        } else {
            // Only the look changes here; both click listeners below are set whether or not the
            // user is logged in.
            holder.postContainer.alpha = 0.3f
        }

        if (UserSession.isUserHasPhoto()) {
            // The avatar is sized to 36dp converted to pixels on both sides.
            // NetworkPolicy.NO_CACHE makes Picasso skip the disk cache and load through the
            // network.
            val iconSize = DateFormatUtils.dpToPx(context, 36f)
            val requestCreator = Picasso.get().load(UserSession.getUser().getPhotoUrl())
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
            requestCreator.resize(iconSize, iconSize)
            requestCreator.into(holder.avatarView)
        } else {
            holder.avatarView.setImageResource(R.mipmap.ic_user_comment_avatar_holder)
        }

        // setOnClickListener replaces any earlier listener, so a recycled holder calls back into
        // the item that bound it last.
        holder.sendButton.setOnClickListener { v ->
            submitComment(holder, adapter, v)
        }
        holder.postContainer.setOnClickListener { v ->
            onCommentButtonClick(context, v)
        }
    }

    private fun submitComment(holder: CommentPostViewHolder, adapter: AudioLiteraAdapter, v: View) {
        // The text is emitted before the field is cleared, so subscribers receive it exactly as
        // typed.
        sendButtonSubject.onNext(holder.commentInput.text.toString())
        DateFormatUtils.hideKeyboard(adapter.fragment.activity)
        holder.commentInput.text.clear()
    }

    private fun onCommentButtonClick(context: Context, v: View) {
        // For logged-in users this only posts an event; what happens next is up to the EventBus
        // subscribers.
        if (UserSession.isLoggedIn()) {
            EventBus.getDefault()
                    .post(AppEvent(46, null))
        }
        else {
            AlertDialog.Builder(context).apply {
                this.setTitle(R.string.message_go_register_title)
                this.setMessage(R.string.message_go_register)
                this.setPositiveButton(R.string.common_login_or_register) { dialogInterface, i ->
                    onLoginDialogClick(dialogInterface, i)
                }
                this.setNegativeButton(R.string.common_later) { dialogInterface, i ->
                    onLaterDialogClick(dialogInterface, i)
                }
            }.show()
        }
    }

    /**
     * The dialog is dismissed first, then the event is posted, whatever button index arrives in
     * which.
     */
    private fun onLoginDialogClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        EventBus.getDefault()
                .post(AppEvent(45, null))
    }

    private fun onLaterDialogClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }


    /**
     * Any two CommentPostItem instances are equal whatever their book, so an equality lookup
     * matches any instance.
     */
    override fun equals(other: Any?): Boolean {
        return other is CommentPostItem
    }

    override fun createViewHolder(view: View, adapter: AudioLiteraAdapter): CommentPostViewHolder {
        return CommentPostViewHolder(view, adapter)
    }

    /**
     * The subject is returned typed as Observable, so callers can subscribe but cannot emit.
     */
    fun getSendButtonObservable(): Observable<String> {
        return sendButtonSubject
    }




    override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<*>>, holder: CommentPostViewHolder, position: Int) {
        super.onViewDetached(adapter, holder, position)
        Log.d("Comments", "onViewDetached")
    }
}
