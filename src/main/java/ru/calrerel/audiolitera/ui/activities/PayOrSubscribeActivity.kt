/*
 * Shows a screen where the user can either buy one book or take a monthly subscription. onCreate
 * reads the book id and an optional title resource from the intent extras. It loads the book and
 * closes the screen if no book is found. It starts an asynchronous request for the monthly
 * subscription details, and the callback writes the renewal price through updatePriceNextTime.
 * Both buttons are disabled when PayManager reports an active subscription or an already bought
 * book, and their clicks hand the purchase to PayManager. onDestroy cancels the details request
 * kept in subscriptionMonth.
 */
package ru.calrerel.audiolitera.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import org.solovyev.android.checkout.Sku
import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.database.DaoFacade
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.utils.PriceFormatter
import ru.calrerel.audiolitera.pay.PayManager
import ru.calrerel.audiolitera.pay.SubscriptionInfo
import ru.calrerel.audiolitera.widgets.ThinButton

class PayOrSubscribeActivity : AppCompatActivity() {

    //<editor-fold defaultstate="collapsed" desc="Переменные с контролами">

    private var subscriptionMonth: SubscriptionInfo? = null

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Базовые функции андроидной активити">

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pay_or_subscribe_dialog)

        val toolbarView = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbarView)
        // устанавливаем дефолтовую кнопку назад
        toolbarView.setNavigationIcon(R.mipmap.ic_menu_back)
        toolbarView.setNavigationOnClickListener { onBackPressed() }
        toolbarView.visibility = View.VISIBLE

        // получим id книги
        val extras = intent.extras
        // The safe cast gives null when the extra is missing or is not a Long.
        val bookId = extras?.get("arg_book_id") as? Long
        val book = DaoFacade.loadById(Book::class.java, bookId)
        // Everything below reads book, so the screen has to end here before any view is filled.
        if (book == null) {
            finish()
            return
        }

        // получим заголовок
        val tvTitle = findViewById<TextView>(R.id.title)
        // The value is a string resource id. Without it the title keeps the text from the layout.
        val titleId = intent.extras?.get("arg_title_id") as? Int
        if (titleId != null) {
            tvTitle.setText(titleId)
        }

        var priceNextTimeView: TextView = findViewById(R.id.price_next_time)
        // The field keeps this object so that onDestroy can cancel the request it starts.
        subscriptionMonth = SubscriptionInfo(PayManager.SubscribeType.stMonth)
        subscriptionMonth?.requestDetails { onNext: Sku ->
            run {
                // Both this and the qualified receiver refer to the activity, so the activity is
                // passed as the context argument.
                this@PayOrSubscribeActivity.updatePriceNextTime(priceNextTimeView, this, onNext)
            }
        }

        // посмотрим активна ли подписка и в зависимости от этого дизейблим кнопку
        var btnSubscribeMonth =  findViewById<ThinButton>(R.id.subscribe_month_btn)

        // Subscription state is read only once, when the screen is created. A purchase completed
        // while the screen stays open does not change this button.
        if (PayManager.getInstance().isSubscribed(null)) {
            // дизейблим кнопку
            priceNextTimeView.setTextColor(ContextCompat.getColor(this, R.color.dialog_disabled))
            btnSubscribeMonth.setEnabled(false)
            btnSubscribeMonth.setTextDefaultColor(R.color.dialog_disabled)
            btnSubscribeMonth.setText(R.string.pay_already_subscribed)
        }

        btnSubscribeMonth.setOnClickListener {
            onSubscribeMonthClick(it)
        }

        // покажем кнопку "Купить книгу за ХХХ рублей"
        var btnPayBook = findViewById<ThinButton>(R.id.pay_book_btn)

        if (PayManager.getInstance().isBookBought(book)) {
            // если книга уже куплена, то дизейблим кнопку
            btnPayBook.setEnabled(false)
            btnPayBook.setTextDefaultColor(R.color.dialog_disabled)
            btnPayBook.setText(R.string.pay_already_book_bought)
        } else {
            // The template gets book.price in the locale from PriceFormatter.
            val txt = String.format(
                PriceFormatter.getLocale(),
                getString(R.string.pay_or_subscribe_dialog_book_price),
                book.price
            )
            btnPayBook.text = txt
        }
        btnPayBook.setOnClickListener {
            onPayBookClick(book, it)
        }

        // для заголовка про скачивание меняем текст над кнопкой покупки
        var payPreText: TextView = findViewById(R.id.pay_pre_text)
        // The text above the buy button changes only for the download title. Every other title
        // keeps the text from the layout.
        if (titleId != null && titleId == R.string.pay_or_subscribe_dialog_download_title) {
            payPreText.text = "Купить эту книгу"
        }

        var header: TextView = findViewById(R.id.tv_book_title)
        header.visibility = View.VISIBLE
        // The book title is inserted into a string resource template.
        header.setText(
            getString(R.string.pay_or_subscribe_dialog_paid_books_your_forever, book.getTitle())
        )
    }

    override fun onDestroy() {
        // Stops the details request started in onCreate when the activity is destroyed.
        if (subscriptionMonth != null) {
            subscriptionMonth?.cancelRequest()
        }
        super.onDestroy()
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Вспомогательные">

    private fun updatePriceNextTime(
        textView: TextView?,
        activity: AppCompatActivity?,
        onNext: Sku?
    ) {
        // The Sku from the details callback is turned into a price string by PriceFormatter and
        // then placed into the renewal price template.
        val txt = String.format(
            PriceFormatter.getLocale(),
            getString(R.string.pay_or_subscribe_dialog_price_next_time),
            PriceFormatter.formatPrice(onNext)
        )
        // The only caller passes the view found in onCreate.
        textView!!.text = txt
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Клики по кнопкам и контролам">

    private fun onSubscribeMonthClick(view: View?) {
        // Only starts the monthly subscription flow. This screen does not handle the result.
        PayManager.getInstance().subscribe(PayManager.SubscribeType.stMonth)
    }

    private fun onPayBookClick(book: Book?, view: View?) {
        // Hands the loaded book to PayManager. The button state is not refreshed here after the
        // purchase.
        PayManager.getInstance().buyBook(book)
    }

    //</editor-fold>

}
