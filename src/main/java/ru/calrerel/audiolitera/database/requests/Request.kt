/*
 * Base for data requests: each instance takes a sequential id from a shared counter to tag its log
 * lines, may carry paging values, and keeps the requests added to it plus a composite of
 * subscriptions that release disposes and renews.
 */
package ru.calrerel.audiolitera.database.requests

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

abstract class Request {
    companion object {
        /**
         * Next id to hand out; shared by all instances and advanced once per construction.
         */
        private var NEW_REQUEST_ID = 1
    }

    private val TAG = Request::class.simpleName
    protected val subjects = ArrayList<Request>()
    protected var subscribers = CompositeDisposable()

    constructor (offset: Int, pageSize: Int) : this() {
        this.offset = offset
        this.pageSize = pageSize
    }

    constructor()

    protected val subjectUpdated = BehaviorSubject.create<Unit>()

    // Pagination params
    var offset = -1
    var pageSize = -1

    // Id of current request
    private val _id: Int

    init {
        _id = NEW_REQUEST_ID

        // Increment id counter
        NEW_REQUEST_ID++
    }

    fun addSubject(request: Request){
        subjects.add(request)
    }

    fun isLoadAsPages(): Boolean {
        // Paging applies only when both values are zero or more; the default -1 in either turns it
        // off.
        return offset > -1 && pageSize > -1
    }

    open fun load(): Observable<RequestResponse> {
        throw NotImplementedError("You need implement this abstract method")
    }

    open fun loadByOwner(data: Any): Observable<Any?> {
        throw NotImplementedError("You need implement this abstract method")
    }

    fun setPageSizeAndReturnThis(pageSize: Int): Request {
        this.pageSize = pageSize

        return this
    }

    /**
     * Send notify about something changed owner
     */
    open fun notifyWhenSubjectUpdatedOwner(): Observable<Unit> {
        return subjectUpdated
    }

    protected fun log(message: String) {
        Log.v(TAG, "[$_id] $message")
    }

    fun release() {
        subscribers.dispose()
        // A disposed CompositeDisposable disposes anything added later, so a fresh one keeps the
        // request usable.
        subscribers = CompositeDisposable()
    }
}
