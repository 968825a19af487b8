/*
 * Shows server-provided text content in a WebView and reports progress to an optional listener.
 * load records the content's URL, clears the error flag, reports the start and runs
 * ContentLoadTask. The task fetches the HTML in the background, keeps what lies between the body
 * tags and wraps it in a page with a Roboto font and margins. On the main thread the task then
 * either reports failure or loads that HTML into the WebView. The WebViewClient reports
 * onPageLoaded unless hasError is set, reports errors only for currentUrl, and opens links outside
 * the server URL in another app. hasError is shared by the task and the client, so a failed fetch
 * suppresses the loaded callback.
 */
package ru.calrerel.audiolitera.webcontent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.internet.ApiClient;

public class WebContentLoader {

    private boolean hasError;
    private WebView webView;
    /**
     * Used only to tell errors for the current content apart from errors for other URLs.
     */
    private String currentUrl;
    private int margin;
    private ContentListener listener;

    public interface ContentListener {

        void onLoadStarted(View view);

        void onPageLoaded(View view);

        void onLoadFailed(View view);

    }

    public WebContentLoader(WebView webView) {
        this.webView = webView;
        // JavaScript is enabled and caching is off, so every load fetches fresh content.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!hasError && listener != null) {
                    listener.onPageLoaded(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors for any other URL are ignored, so they neither set hasError nor reach the
                // listener.
                if (failingUrl.equals(currentUrl)) {
                    hasError = true;

                    if (listener != null) {
                        listener.onLoadFailed(view);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links outside the site are opened in an external app
                if (url != null && !url.startsWith(view.getContext().getString(R.string.server_url))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles the link, so it is not opened.
                    }

                    // Returning true keeps the WebView from loading the external URL itself; false
                    // lets it load URLs under the server URL.
                    return true;
                }

                return false;
            }

        });
    }

    public static WebContentLoader create(WebView webView) {
        return new WebContentLoader(webView);
    }

    public WebContentLoader setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Returns this so it can be chained after create and setMargin.
     */
    public WebContentLoader setListener(ContentListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(Long contentId) {
        // Loads with the default margin.
        load(contentId, true);
    }

    /**
     * Resets the error flag before starting so a previous failure does not suppress onPageLoaded
     * for this page.
     */
    public void load(Long contentId, boolean withMargin) {
        // Records the URL before loading so that onReceivedError can match failures against it.
        currentUrl = ApiClient.getTextUrl(contentId);
        hasError = false;

        if (listener != null) {
            listener.onLoadStarted(webView);
        }

        // The task reports back through onPostExecute on the main thread, where the WebView may be
        // touched.
        new ContentLoadTask(contentId, withMargin).execute();
    }

    /**
     * Fetches and builds the page off the main thread; the html field passes the result to
     * onPostExecute.
     */
    public class ContentLoadTask extends AsyncTask<Object, Object, Object> {

        private String html;
        private Long contentId;
        private int margin;

        public ContentLoadTask(Long contentId, Boolean withMargin) {
            super();

            this.contentId = contentId;

            // The margin is 19 px unless withMargin is false; Boolean.FALSE.equals keeps 19 for a
            // null withMargin as well.
            margin = 19;

            if (Boolean.FALSE.equals(withMargin)) {
                margin = 0;
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            hasError = false;
            ApiClient apiClient = new ApiClient();

            try {
                // The margin is inserted into the CSS, so with 19 the body gets "margin-top:
                // 19px;" and lists get 19 px of side padding.
                String head = "<html>\n" +
                        "<head>\n" +
                        "<style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: Roboto;\n" +
                        "    src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: Roboto;\n" +
                        "    font-size: medium;\n" +
                        "    margin-bottom: " + margin + "px;\n" +
                        "    margin-top: " + margin + "px;\n" +
                        "    margin-left: " + margin + "px;\n" +
                        "    margin-right: " + margin + "px;\n" +
                        "}\n" +
                        "ul {\n" +
                        "    padding-left: " + margin + "px;\n" +
                        "    padding-right: " + margin + "px;\n" +
                        "    padding-bottom: 0px;\n" +
                        "    padding-top: 0px;\n" +
                        "}\n" +
                        "</style>\n" +
                        "</head>";
                String content = apiClient.fetchText(contentId);
                // The +6 skips the "<body>" tag itself. For "<html><body>Hi</body></html>",
                // indexOf gives 6, the start is 12 and lastIndexOf gives 14, so the kept text is
                // "Hi". When neither tag is present, substring(5, -1) throws and the fetch counts
                // as failed.
                String body = "<body>" + content.substring(content.indexOf("<body>") + 6, content.lastIndexOf("</body>")) + "</body>";
                html = head + body + "</html>";
            } catch (Exception exception) {
                exception.printStackTrace();
                hasError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            if (hasError) {

                if (listener != null) {
                    listener.onLoadFailed(webView);
                }

            } else {
                // With a null base URL the page is loaded from the built string rather than from
                // the server.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }

    }

}
