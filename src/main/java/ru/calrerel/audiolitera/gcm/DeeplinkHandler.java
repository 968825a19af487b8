/*
 * Turns links from intents into in-app navigation, mostly by posting EventMessage codes on the
 * default EventBus. The constructor registers each route path with its action. handleIntent reads
 * the link's "type" query parameter and either dispatches at once, when the DEEPLINK extra is set,
 * or after the user confirms a dialog. When an action cannot find its database record, fallback
 * stores the link as pending, shows a progress dialog and starts a database update.
 * onUpdateFinished then retries that link once and clears it; a second miss while a link is
 * pending only shows a toast.
 */
package ru.calrerel.audiolitera.gcm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.DatabaseUpdater;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.MainActivity;

public class DeeplinkHandler implements DatabaseUpdater.UpdateListener {

    /**
     * Pairs a route path with its action; dispatchRoute compares the path to the link's lowercased
     * type.
     */
    private class DeeplinkRoute {

        public String path;
        public DeeplinkAction handler;

        public DeeplinkRoute(String path, DeeplinkAction handler) {
            this.path = path;
            this.handler = handler;
        }

        public String getPath() {
            return path;
        }

        public DeeplinkAction getHandler() {
            return handler;
        }

    }

    /**
     * type is the matched route name, passed on to fallback so that a missed link can be stored
     * and retried.
     */
    private interface DeeplinkAction {

        public void handle(String type, Uri uri);

    }

    /**
     * Held so that a later update can dismiss it, either when a new one replaces it or when the
     * update finishes.
     */
    private ProgressDialog progressDialog;
    private MainActivity activity;
    private ArrayList<DeeplinkRoute> routes;
    /**
     * Non-null from the first missed lookup until onUpdateFinished has retried the link; while it
     * is set, further misses do not start another update.
     */
    private PendingDeeplink pendingDeeplink;

    private DeeplinkAction subscribeHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            // When canAccess returns true, the ROUTER fallback is taken, and fallback has no case
            // for it, so nothing visible happens; otherwise event code 21 is posted.
            if (PayManager.getInstance().canAccess((Book) null)) {
                fallback(ErrorTypes.ROUTER, null, null);
            } else {
                EventMessage message = new EventMessage(21, null);
                EventBus.getDefault().post(message);
            }
        }

    };

    private DeeplinkAction aboutHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            EventMessage message = new EventMessage(28, null);
            EventBus.getDefault().post(message);
        }

    };

    private DeeplinkAction searchHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            // The query is posted as it is, null included when the parameter is absent.
            String searchQuery = uri.getQueryParameter("searchString");
            EventMessage message = new EventMessage(29, searchQuery);
            EventBus.getDefault().post(message);
        }

    };

    private DeeplinkAction contentHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {

            try {
                // A missing or non-numeric categoryId makes Long.valueOf throw
                // NumberFormatException, which is handled by the catch below.
                Long categoryId = Long.valueOf(uri.getQueryParameter("categoryId"));
                // collectionId is optional; when it is present but not numeric it also ends in the
                // catch.
                Long collectionId = uri.getQueryParameter("collectionId") != null ? Long.valueOf(uri.getQueryParameter("collectionId")) : null;

                if (categoryId != null) {
                    Genre genre = DaoFacade.loadById(Genre.class, categoryId);

                    if (genre == null) {
                        Log.e("DeeplinkHandler", "Genre with id " + categoryId + " not found in database");
                        fallback(ErrorTypes.NOT_FOUND, type, uri);
                        return;
                    }

                    EventMessage message;

                    // With a collection id the link opens a book (code 5); without one it opens
                    // the genre by title (code 1). For example, categoryId=7&collectionId=42 needs
                    // both Genre 7 and Book 42 to be stored.
                    if (collectionId != null) {
                        Book book = DaoFacade.loadById(Book.class, collectionId);

                        if (book == null) {
                            Log.e("DeeplinkHandler", "Book with id + " + collectionId + " not found in database");
                            fallback(ErrorTypes.NOT_FOUND, type, uri);
                            return;
                        }

                        message = new EventMessage(5, book);
                    } else {
                        message = new EventMessage(1, genre.getTitle());
                    }

                    EventBus.getDefault().post(message);
                } else {
                    Log.e("DeeplinkHandler", "Genre id must be not null value");
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            } catch (NumberFormatException e) {
                // A null error type makes fallback do nothing, so malformed ids never start a
                // database update.
                fallback(null, null, null);
                e.printStackTrace();
            }
        }

    };

    private DeeplinkAction recommendationsHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            // Shows the first bottom tab and clears the navigation back stack; no event is posted.
            activity.getBottomBar().selectTabAtPosition(0, false);
            activity.getNavController().resetStack();
        }

    };

    private DeeplinkAction groupHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            try {
                Long categoryId = Long.valueOf(uri.getQueryParameter("categoryId"));

                if (categoryId != null) {
                    // The categoryId parameter is looked up as a Banner id here, and a found
                    // banner is posted with code 2.
                    Banner banner = DaoFacade.loadById(Banner.class, categoryId);

                    if (banner != null) {
                        EventMessage message = new EventMessage(2, banner);
                        EventBus.getDefault().post(message);
                    } else {
                        Log.e("DeeplinkHandler", "Not found banner with id " + categoryId);
                        fallback(ErrorTypes.NOT_FOUND, type, uri);
                    }
                } else {
                    Log.e("DeeplinkHandler", "Id group must not be null");
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            } catch (NumberFormatException e) {
                fallback(null, null, null);
            }
        }

    };

    private DeeplinkAction tagHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            String tag = uri.getQueryParameter("searchString");

            if (tag != null) {
                // The tag is normalised before the name filter, so " Fantasy " is looked up as
                // "fantasy". Without a searchString nothing happens, not even a fallback.
                tag = tag.trim().toLowerCase();

                DatabaseManager dm = DatabaseManager.getInstance();
                // The batch holds a single tag query, so result slot 0 is that query's list.
                List<TagBookV2> tags = (List) dm.createLoadBatch().createTagQuery().filterTagsByName(tag).getResults()[0];

                if (tags != null && tags.size() > 0) {
                    TagBookV2 tagBook = tags.get(0);
                    // Only the first match is used, and its tag name is posted with code 1, the
                    // same code the content route uses for a genre title.
                    EventBus.getDefault().post(new EventMessage(1, tagBook.getTag().getName()));
                } else {
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            }

        }

    };

    private DeeplinkAction authorHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            String author = uri.getQueryParameter("searchString");

            if (author != null) {
                author = author.trim().toLowerCase();

                DatabaseManager dm = DatabaseManager.getInstance();
                // Handled like the tag route, but the first matching author object itself is
                // posted, with code 3.
                List authors = (List) dm.createLoadBatch().createCreatorQuery().queryAuthorsByName(author).getResults()[0];

                if (authors != null && authors.size() > 0) {
                    EventBus.getDefault().post(new EventMessage(3, authors.get(0)));
                } else {
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            }
        }

    };

    private DeeplinkAction publisherHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            String publisher = uri.getQueryParameter("searchString");

            if (publisher != null) {
                publisher = publisher.trim().toLowerCase();

                DatabaseManager dm = DatabaseManager.getInstance();
                // The same lookup pattern for publishers; a match is posted with code 3, like
                // authors and readers.
                List publishers = (List) dm.createLoadBatch().createCreatorQuery().queryPublishersByName(publisher).getResults()[0];

                if (publishers != null && publishers.size() > 0) {
                    EventBus.getDefault().post(new EventMessage(3, publishers.get(0)));
                } else {
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            }
        }

    };

    private DeeplinkAction readerHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            String reader = uri.getQueryParameter("searchString");

            if (reader != null) {
                reader = reader.trim().toLowerCase();

                DatabaseManager dm = DatabaseManager.getInstance();
                // Readers share code 3 with authors and publishers; the posted object's type tells
                // them apart.
                List readers = (List) dm.createLoadBatch().createCreatorQuery().queryReadersByName(reader).getResults()[0];

                if (readers != null && readers.size() > 0) {
                    EventBus.getDefault().post(new EventMessage(3, readers.get(0)));
                } else {
                    fallback(ErrorTypes.NOT_FOUND, type, uri);
                }
            }
        }

    };

    private DeeplinkAction vkHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            // Code 34 for the vk route, and 35 for facebook below.
            EventMessage message = new EventMessage(34, null);
            EventBus.getDefault().post(message);
        }

    };

    private DeeplinkAction facebookHandler = new DeeplinkAction() {

        @Override
        public void handle(String type, Uri uri) {
            EventMessage message = new EventMessage(35, null);
            EventBus.getDefault().post(message);
        }

    };


    /**
     * Each path is registered once; a type that matches no path is ignored by dispatchRoute.
     */
    public DeeplinkHandler(MainActivity activity) {
        this.activity = activity;
        this.routes = new ArrayList<>();
        registerRoute("subscribe", subscribeHandler);
        registerRoute("about", aboutHandler);
        registerRoute("search", searchHandler);
        registerRoute("content", contentHandler);
        registerRoute("recommendations", recommendationsHandler);
        registerRoute("group", groupHandler);
        registerRoute("tag", tagHandler);
        registerRoute("author", authorHandler);
        registerRoute("publisher", publisherHandler);
        registerRoute("reader", readerHandler);
        registerRoute("vk", vkHandler);
        registerRoute("facebook", facebookHandler);
    }

    /**
     * Only NOT_FOUND leads to any action; a null error type or ROUTER returns without doing
     * anything.
     */
    private void fallback(Integer errType, String type, Uri uri) {
        if (errType != null) {
            switch (errType) {
                case ErrorTypes.NOT_FOUND: {
                    // First miss triggers a database update; the link is retried afterwards
                    if (pendingDeeplink == null) {
                        showUpdateProgress(type, uri);
                    } else {
                        // This is also the outcome when the retry after an update misses again,
                        // because pendingDeeplink is cleared only after that retry.
                        Toast.makeText(activity, "Не удалось перейти по ссылке", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        }
    }

    private void showUpdateProgress(String type, Uri uri) {
        // Only reached when no link is pending, so an earlier pending link is never overwritten.
        pendingDeeplink = new PendingDeeplink(type, uri);

        // Dismisses any earlier dialog so that two progress dialogs never stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The last argument makes the dialog indeterminate, because the update reports no progress
        // here.
        progressDialog = ProgressDialog.show(activity, "Обновление", "Пожалуйста, подождите...", true);

        // Запускаем процесс обновления
        DatabaseManager.getInstance().getHelper().startUpdate();
    }

    private void registerRoute(String path, DeeplinkAction handler) {
        routes.add(new DeeplinkRoute(path, handler));
    }

    /**
     * Scans every route and runs each one whose path equals the route; a null route matches none.
     */
    private void dispatchRoute(String route, Uri uri) {
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).getPath().equals(route)) {
                routes.get(i).getHandler().handle(route, uri);
            }
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) return;

        try {
            // Defaults to false, so a plain notification intent is not treated as a direct link.
            Boolean isDeeplink = intent.getBooleanExtra("DEEPLINK", false);
            String title = intent.getStringExtra("TITLE");
            String message = intent.getStringExtra("MESSAGE");

            // Returns early unless the intent is a direct link or carries both a title and a
            // message. For example, DEEPLINK false with title set and message null returns here.
            if ((title == null || message == null) && isDeeplink == false) {
                return;
            }

            // Without a type parameter, only an informational dialog with an OK button is shown.
            if (intent.getData() != null && intent.getData().getQueryParameter("type") != null) {
                final Uri uri = intent.getData();
                final String type;

                if (uri.getQueryParameter("type") != null) {
                    // Lowercasing lets "Content" or "CONTENT" reach the "content" route.
                    type = uri.getQueryParameter("type").toLowerCase();
                } else {
                    type = null;
                }

                // Direct links navigate at once, without asking the user.
                if (isDeeplink) {
                    dispatchRoute(type, uri);
                    return;
                }

                // For notification links the user confirms first, and dispatch runs from the
                // positive button.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(R.string.common_navigate_to, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        dispatchRoute(type, uri);
                    }
                });

                alertDialog.setNegativeButton(R.string.common_no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            } else {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            Log.e("DeeplinkHandler", "Deeplink exception " + e.getMessage());
        }
    }

    @Override
    public void onUpdateFinished(boolean success, List<Book> booksList) {
        // The flag is DatabaseUpdater's "from cache" one, false for every update it finishes: the
        // pending link is then retried and cleared; with true the dialog stays and the link waits.
        if (!success && pendingDeeplink != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // pendingDeeplink stays set during this retry, so a second miss shows the toast
            // instead of starting another update.
            dispatchRoute(pendingDeeplink.type, pendingDeeplink.uri);
            pendingDeeplink = null;
        }
    }

    /**
     * Error kinds passed to fallback.
     */
    private class ErrorTypes {

        public static final int NOT_FOUND = 1;
        public static final int ROUTER = 2;

    }

    /**
     * Holds the type and URI of a link that missed, kept until the update finishes so the link can
     * be replayed.
     */
    private class PendingDeeplink {

        private Uri uri;
        private String type;

        public PendingDeeplink(String type, Uri uri) {
            this.type = type;
            this.uri = uri;
        }

    }

}
