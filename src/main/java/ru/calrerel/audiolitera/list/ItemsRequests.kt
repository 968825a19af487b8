package ru.calrerel.audiolitera.list

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.database.requests.Request
import ru.calrerel.audiolitera.database.requests.RequestResponse
import ru.calrerel.audiolitera.list.converters.Converter
import ru.calrerel.audiolitera.list.items.AudioLiteraItem
import ru.calrerel.audiolitera.list.items.EmptyItem
import ru.calrerel.audiolitera.list.items.LoadMoreItem

class ItemsRequests(context: Context, adapter: AudioLiteraAdapter?) {
    private val TAG: String = ItemsRequests::class.java.simpleName
    private val DEBUG = true
    private val _contextRef: WeakReference<Context> = WeakReference(context)
    private val _tasks = ArrayList<Task>()
    private var _enableLoadMoreItems = true
    private var _isLoaded = false
    @Volatile private var _isBusy = false
    private var _canToAddTasks = true
    private var _subscribeList = CompositeDisposable()
    private var _adapter: AudioLiteraAdapter? = adapter
    private val _requestProgressListeners = ArrayList<RequestProgressListener>()
    private var _isAddHeader = true
    private var _isAddFooter = true
    private var _addHeaderFooterAfterClear = true

    class Task {
        val request: Request?
        val converter: Converter<out Any>?
        var items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>
        var isLoadingAsPages = false
        var isCanLoadMore = true

        constructor(request: Request?, converter: Converter<out Any>) {
            this.request = request
            this.converter = converter
            items = ArrayList()
        }

        constructor(items: Collection<AudioLiteraItem<out RecyclerView.ViewHolder>>?) {
            request = null
            converter = null
            this.items = ArrayList()
            // A null collection throws here.
            this.items.addAll(items!!)
        }
    }

    /**
     * Добавить задание класс ItemRequests на работу
     * Задания определяют последовательность загружаемых данных на странице
     *
     * @param request   Объект запроса
     * @param converter Объект для преобразования ответа в список внутренних объектов
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun add(request: Request, converter: Converter<out Any>): ItemsRequests {
        // New tasks are accepted before the first load; after it they are accepted only while
        // addTasksAlways() has not been called.
        if (_canToAddTasks || !_isLoaded) {
            _tasks.add(Task(request, converter))
        }
        return this
    }

    /**
     * Прочесть дополнительную страницу данных
     */
    fun more() {
        if (!_enableLoadMoreItems || _isBusy) return
        // Cleared before subscribing so repeated scroll callbacks do not start several page loads;
        // loadPagesInBackground sets it back on every exit path, the error handler when it throws.
        _enableLoadMoreItems = false
        _subscribeList.add(Observable.defer { loadPagesInBackground(this) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ items: ArrayList<MoreHelper> -> onPagesLoaded(this, items) }, { obj: Throwable -> _enableLoadMoreItems = true; obj.printStackTrace() }))
    }

    /**
     * Разрушить все активные задания класса для освобождения ресурсов
     */
    fun release() {
        // A disposed CompositeDisposable rejects and disposes anything added later, so a fresh one
        // is created for subsequent loads.
        _subscribeList.dispose()
        _subscribeList = CompositeDisposable()
        // The disposed loads never reach their handlers, which would clear these flags.
        _isBusy = false
        _enableLoadMoreItems = true
        for (task in _tasks) {
            if (task.request == null) continue
            task.request.release()
        }
    }

    fun removeRequestProgressListener(listener: RequestProgressListener) {
        _requestProgressListeners.remove(listener)
    }

    fun replace(task: Task, request: Request, converter: Converter<out Any>): ItemsRequests {
        val index = _tasks.indexOf(task)
        if (index > -1) _tasks[index] = Task(request, converter) else Log.e(TAG, "This task not exists in ItemsRequest")
        return this
    }

    /**
     * Возобновить все задания класса
     */
    fun resume() {
        for (task in _tasks) {
            if (task.request == null) continue
            // Each request's update notification only refreshes the adapter; the items are not
            // reloaded.
            _subscribeList.add(task.request.notifyWhenSubjectUpdatedOwner()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe { requestUpdated -> onRequestUpdated(this, requestUpdated) })
        }
    }

    /**
     * Устанавливает видимость Header
     * По умолчанию Header видимый
     * @param visibility
     */
    fun setVisibilityHeader(visibility: Boolean): ItemsRequests {
        _isAddHeader = visibility
        return this
    }

    /**
     * Устанавливает видимость Footer
     * По умолчанию Footer видимый
     * @param visibility
     */
    fun setVisibilityFooter(visibility: Boolean): ItemsRequests {
        _isAddFooter = visibility
        return this
    }

    /**
     * Обновить все данные объекта
     */
    fun update() {
        if (DEBUG) Log.i(TAG, "Start to update items")
        // onStart(true) marks an update; load() passes false for the first load.
        for (listener in _requestProgressListeners) listener.onStart(true)
        _subscribeList.add(Observable.defer {
            updateInBackground(this)
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>> -> onUpdateDone(this, items) }) { throwable: Throwable -> onUpdateError(this, throwable) })
    }

    /**
     * Сбрасывает признак загрузки, чтобы следующий вызов load() выполнил первичную загрузку
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun withLoader(): ItemsRequests {
        _isLoaded = false
        return this
    }

    /**
     * Запрещает добавлять новые задания после того, как данные загружены
     */
    fun addTasksAlways(): ItemsRequests {
        _canToAddTasks = false
        return this
    }

    /**
     * Очистить существующий список задач
     * Отменяет активные подписки
     */
    fun clear(): ItemsRequests {
        // Tasks are removed before release(), so requests of cleared tasks are not released here.
        _tasks.clear()
        release()
        _addHeaderFooterAfterClear = true
        _isLoaded = false
        return this
    }

    /**
     * Удалить конкретное задание в ItemsRequests
     */
    fun delete(task: Task): ItemsRequests {
        _tasks.remove(task)
        return this
    }

    /**
     * Отключить подгрузку страниц элементов
     */
    fun disableLoadMore(): ItemsRequests {
        // Applies to the last added task only, so call it right after adding that task.
        if (_tasks.size == 0) throw IndexOutOfBoundsException("Please, add tasks first")
        _tasks[_tasks.size - 1].isCanLoadMore = false
        return this
    }

    val itemCount: Int
        get() {
            // Header and footer occupy adapter positions and are subtracted; the result is never
            // below zero.
            var count = if (_adapter == null) 0 else _adapter!!.itemCount
            if (_isAddHeader) count--
            if (_isAddFooter) count--
            return Math.max(0, count)
        }

    /**
     * Получить последнее задание
     */
    val lastTask: Task?
        get() = if (_tasks.size > 0) _tasks[_tasks.size - 1] else null

    /**
     * Загрузить данные всех заданий
     * При первой загрузке или после очистки добавляет заголовок и окончание списка;
     * если данные уже загружены, выполняет обновление
     */
    fun load() {
        // Header and footer are inserted as fixed item tasks only on a first load or after
        // clear(); on a reload they are already present in the task list.
        if (_addHeaderFooterAfterClear) {
            // Placed at index 0 so the header precedes every task; the footer is appended after
            // the tasks added so far.
            if (_isAddHeader) _tasks.add(0, Task(listOf(EmptyItem(R.layout.empty_item))))
            if (_isAddFooter) _tasks.add(Task(listOf(EmptyItem(R.layout.bottom_empty_item))))
            _addHeaderFooterAfterClear = false
        }
        if (!_isLoaded) {
            for (listener in _requestProgressListeners) listener.onStart(false)
            _isLoaded = true
            // Reset so that a page load still in flight sees the state of this new load only after
            // loadInBackground sets the flag.
            _isBusy = false
            _subscribeList.add(Observable.defer { loadInBackground(this) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnComplete { onLoadingDone(this) }
                    .subscribe({ items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>> -> onItemsLoaded(this, items) }) { throwable: Throwable -> onLoadError(this, throwable) })
        } else {
            // Already loaded: the same tasks are re-read and the adapter content is replaced.
            update()
        }
    }

    /**
     * Объект запроса последнего задания разбивает данные на страницы, и загружать данные порциями
     *
     * @param pageSize Размер одной страницы с данными, которые будут загружаться
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun loadAsPages(pageSize: Int): ItemsRequests {
        // Ignored once loaded when addTasksAlways() was called, matching add(), which in that
        // state did not add the task this would configure.
        if (!_canToAddTasks && _isLoaded) return this
        if (_tasks.size == 0) throw IndexOutOfBoundsException("Please, add tasks first")
        if (_tasks[_tasks.size - 1].request == null) {
            throw NullPointerException("Loading as pages allowed only for requests")
        }
        // Paging always starts from offset 0 for the last added task, which must be a request
        // task.
        _tasks[_tasks.size - 1].request!!.pageSize = pageSize
        _tasks[_tasks.size - 1].request!!.offset = 0
        _tasks[_tasks.size - 1].isLoadingAsPages = true
        return this
    }

    /**
     * Слушатель этапов загрузки данных
     */
    abstract class RequestProgressListener {
        open fun onPrepare(items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>) {}
        open fun onStart(isUpdate: Boolean) {}
        open fun onEnd(isUpdate: Boolean) {}
    }

    /**
     * Новая страница элементов и позиция для вставки в адаптер
     */
    class MoreHelper {
        var items = ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>()
        var position = -1
        var isNeedRemoveLastItem = false
    }

    /**
     * Создать задание список из коллекции
     *
     * @param collection Коллекция объектов
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun add(collection: Collection<AudioLiteraItem<out RecyclerView.ViewHolder>>): ItemsRequests {
        if (_canToAddTasks || !_isLoaded) {
            _tasks.add(Task(collection))
        }
        return this
    }

    /**
     * Добавить задание класс ItemRequests на работу, если выполнено условие
     * Задания определяют последовательность загружаемых данных на странице
     *
     * @param condition Условие добавления задания
     * @param request   Объект запроса
     * @param converter Объект для преобразования ответа в список внутренних объектов
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun addIf(condition: Boolean, request: Request, converter: Converter<out Any>): ItemsRequests {
        if (condition) add(request, converter)
        return this
    }

    /**
     * Создать задание список из коллекции, если выполнено условие
     *
     * @param condition  Условие добавления задания
     * @param collection Коллекция объектов
     * @return Возвращает сам объект для возможности последовательного заполнения данных
     */
    fun addIf(condition: Boolean, collection: Collection<AudioLiteraItem<out RecyclerView.ViewHolder>>): ItemsRequests {
        if (condition) add(collection)
        return this
    }

    fun addRequestProgressListener(listener: RequestProgressListener) {
        // A listener is registered once even if added repeatedly.
        if (!_requestProgressListeners.contains(listener)) _requestProgressListeners.add(listener)
    }

    companion object {
        private fun loadInBackground(requests: ItemsRequests): Observable<ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>> {
            // Waits while another load or update holds the busy flag, polling every 300 ms on the
            // io thread; the flag is then taken, under the lock so only one waiter takes it, before
            // items are built.
            synchronized(requests) {
                while (requests._isBusy) Thread.sleep(300)
                requests._isBusy = true
            }
            return Observable.just(requests.prepareNewItems())
        }

        private fun onLoadingDone(requests: ItemsRequests) {
            for (listener in requests._requestProgressListeners) listener.onEnd(false)
        }

        private fun onItemsLoaded(requests: ItemsRequests, items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>) {
            requests._isBusy = false
            if (requests._contextRef.get() == null) return
            for (listener in requests._requestProgressListeners) listener.onPrepare(items)
            if (requests._adapter != null) requests._adapter!!.clear()
            if (requests._adapter != null) requests._adapter!!.updateDataSet(items)
        }

        /**
         * Runs on an io thread and fetches one further page for every paged task that can still
         * load more, blocking on each request in task order.
         */
        private fun loadPagesInBackground(requests: ItemsRequests): Observable<ArrayList<MoreHelper>>? {
            val items = ArrayList<MoreHelper>()
            val counts = requests._tasks.size
            for (taskPos in 0 until counts) {
                val task = requests._tasks[taskPos]
                if (task.request == null || !task.isLoadingAsPages || !task.isCanLoadMore) continue
                val moreHelper = MoreHelper()
                // The offset advances by one page before the request, so the first call to more()
                // reads the page after the one loaded by load().
                task.request.offset = task.request.offset + task.request.pageSize
                Log.d(requests.TAG, "Request offset: " + task.request.offset)
                Log.d(requests.TAG, "Request pageSize: " + task.request.pageSize)
                // A failed page gives its offset back, so the next call to more() asks for it again.
                val response = try { task.request.load().blockingFirst() } catch (e: Exception) { task.request.offset -= task.request.pageSize; throw e }
                val newItems = requests.deserializeResponse(response, task.converter)
                var itemPos = 0
                for (i in 0 until taskPos) itemPos += requests._tasks[i].items.size
                // Position of the last item already shown for this task: sizes of all earlier
                // tasks (header included) plus this task's size minus one. Example: header 1 item,
                // task 0 with 10 items, this task with 20 → 1+10+19 = 30.
                itemPos += task.items.size - 1
                // A trailing LoadMoreItem is removed before the new page is appended, and the
                // adapter is told to drop it at the same position before inserting.
                if (task.items.isNotEmpty() && task.items.last() is LoadMoreItem) {
                    // A full load or update started while this page was fetching; the page is
                    // discarded and load-more is re-enabled so the user can retry.
                    if (requests._isBusy) {
                        requests._enableLoadMoreItems = true
                        return null
                    }
                    task.items.remove(task.items.last())
                    moreHelper.isNeedRemoveLastItem = true
                }
                moreHelper.position = itemPos
                moreHelper.items.addAll(newItems)
                items.add(moreHelper)
                task.items.addAll(newItems)
                // Checked again after items were appended to the task, so a load or update that
                // began meanwhile still makes this pass return nothing to the main thread.
                if (requests._isBusy) {
                    requests._enableLoadMoreItems = true
                    return null
                }
            }
            requests._enableLoadMoreItems = true
            return Observable.just(items)
        }

        private fun onPagesLoaded(requests: ItemsRequests, items: ArrayList<MoreHelper>) {
            // A page that arrives after a full reload started is ignored, because its positions
            // refer to the old list.
            if (requests._isBusy) return
            if (requests._contextRef.get() == null) return
            if (requests._adapter == null) return
            for (helper in items) {
                if (helper.isNeedRemoveLastItem) requests._adapter!!.removeItem(helper.position)
                requests._adapter!!.addItems(helper.position, helper.items)
            }
            requests._adapter!!.notifyDataSetChanged()
        }

        private fun onLoadError(requests: ItemsRequests, throwable: Throwable) {
            requests._isBusy = false
            throwable.printStackTrace()
        }

        private fun updateInBackground(requests: ItemsRequests): Observable<ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>> {
            // Same wait as for a first load, so an update never runs concurrently with
            // loadInBackground.
            synchronized(requests) {
                while (requests._isBusy) Thread.sleep(300)
                requests._isBusy = true
            }
            return Observable.just(requests.updateNewItems())
        }

        private fun onUpdateDone(requests: ItemsRequests, items: ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>) {
            // Results arriving after clear() or withLoader() reset the loaded flag are dropped; in
            // that case the busy flag stays set until the next load finishes.
            if (!requests._isLoaded) return
            requests._isBusy = false
            if (requests._contextRef.get() != null) {
                if (requests._adapter != null) requests._adapter!!.clear()
                if (requests._adapter != null) requests._adapter!!.updateDataSet(items)
            }
            for (listener in requests._requestProgressListeners) listener.onEnd(true)
        }

        private fun onUpdateError(requests: ItemsRequests, throwable: Throwable) {
            requests._isBusy = false
            throwable.printStackTrace()
        }

        private fun onRequestUpdated(requests: ItemsRequests, requestUpdatedEvent: Any) {
            if (requests._adapter != null) requests._adapter!!.notifyDataSetChanged()
        }
    }

    fun addIf(condition: Boolean, item: AudioLiteraItem<out RecyclerView.ViewHolder>): ItemsRequests {
        if (condition) add(item)
        return this
    }

    fun add(item: AudioLiteraItem<out RecyclerView.ViewHolder>): ItemsRequests {
        if (_canToAddTasks || !_isLoaded) {
            _tasks.add(Task(listOf(item)))
        }
        return this
    }

    private fun prepareNewItems(): ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>> {
        val items = ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>()
        for (task in _tasks) {
            if (task.request != null) {
                try {
                    val response = task.request.load().blockingFirst()
                    task.items.clear()
                    task.items.addAll(deserializeResponse(response, task.converter))
                } catch (e: Exception) {
                    task.items.clear()
                    task.items.addAll(deserializeResponse(RequestResponse(task.request, 0, ArrayList()), task.converter))
                    Log.e(TAG, "Can't get items of task with message: " + e.message)
                }
            }
            // Tasks built from collections keep their fixed items and are added in order with the
            // requested ones.
            items.addAll(task.items)
        }
        return items
    }

    private fun deserializeResponse(response: RequestResponse, converter: Converter<out Any>?): List<AudioLiteraItem<out RecyclerView.ViewHolder>> {
        // Tasks without a converter, such as collection tasks, yield an empty list.
        return (converter ?: return ArrayList()).convert(response)
    }

    private fun updateNewItems(): ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>> {
        val items = ArrayList<AudioLiteraItem<out RecyclerView.ViewHolder>>()
        for (task in _tasks) {
            if (task.request != null) {
                val offset = task.request.offset
                val pageSize = task.request.pageSize
                // Already loaded pages are re-read with a single request
                if (task.isLoadingAsPages) {
                    task.request.offset = 0
                    // Example: offset 40 and pageSize 20 (three pages read) become offset 0 and
                    // pageSize 60, covering every page already shown.
                    task.request.pageSize = offset + pageSize
                }
                try {
                    val response = task.request.load().blockingFirst()
                    task.items.clear()
                    task.items.addAll(deserializeResponse(response, task.converter))
                } catch (e: Exception) {
                    task.items.clear()
                    task.items.addAll(deserializeResponse(RequestResponse(task.request, 0, ArrayList()), task.converter))
                    Log.e(TAG, "Can't get items of task with message: " + e.message)
                } finally {
                    // The paging range is given back whether or not the request succeeded.
                    if (task.isLoadingAsPages) {
                        task.request.offset = offset
                        task.request.pageSize = pageSize
                    }
                }
            }
            items.addAll(task.items)
        }
        return items
    }
}
