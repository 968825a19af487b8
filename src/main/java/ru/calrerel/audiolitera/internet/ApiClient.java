/*
 * Wraps the app's HTTP endpoints in one Retrofit interface and exposes them in two ways. Fetch
 * methods block the calling thread and return the parsed body; callback methods enqueue the call
 * and deliver the result on the main thread. Gson parses responses, with custom adapters for
 * books, genres, banners and recommendations. Static helpers build file and page addresses by
 * appending fixed paths to the same server_url setting that Retrofit uses as its base URL.
 */
package ru.calrerel.audiolitera.internet;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ru.calrerel.audiolitera.AudioLiteraApplication;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.internet.adapters.BannerAdapter;
import ru.calrerel.audiolitera.internet.adapters.BookAdapter;
import ru.calrerel.audiolitera.internet.adapters.GenreAdapter;
import ru.calrerel.audiolitera.internet.adapters.RecommendsAdapter;
import ru.calrerel.audiolitera.internet.auth.MakeOrderRequest;
import ru.calrerel.audiolitera.internet.model.LoginInfo;
import ru.calrerel.audiolitera.internet.model.MakeOrderData;
import ru.calrerel.audiolitera.internet.model.OrderInfo;
import ru.calrerel.audiolitera.internet.model.PromoData;
import ru.calrerel.audiolitera.internet.model.RecommendInfo;
import ru.calrerel.audiolitera.internet.model.ResponseData;

/**
 * The app's server: catalogue, texts, promo codes, orders and the addresses of its files. The
 * address comes from the server_url setting.
 */
public class ApiClient {

    /**
     * Relative paths are resolved against the base URL, so server_url must end with a slash;
     * Retrofit rejects a base URL without one.
     */
    interface Api {
        @GET("api/genres")
        Call<List<Genre>> genres();

        @GET("api/books")
        Call<ResponseData<Book>> books(@Query("checkpoint") long checkpoint);

        @GET("api/banners")
        Call<List<Banner>> banners();

        /**
         * type picks the ordering, and genre is a genre id or the word top; the body is a list of
         * Long ids.
         */
        @GET("api/sort/{type}/{genre}")
        Call<List<Long>> sort(@Path("type") String type, @Path("genre") String genre);

        @GET("api/text/{id}")
        Call<ResponseBody> text(@Path("id") Long id);

        @GET("api/promo/{code}")
        Call<PromoData> promo(@Path("code") String code);

        @GET("api/order")
        Call<ResponseData<OrderInfo>> order(@Query("email") String email, @Query("book") Long bookId);

        @FormUrlEncoded
        @POST("api/password/reset")
        Call<ResponseData<Integer>> passwordReset(@Field("email") String email);

        @FormUrlEncoded
        @POST("api/login")
        Call<LoginInfo> login(@Field("email") String email, @Field("password") String password);

        /**
         * The request object goes in the JSON body, while the email is sent as a query parameter.
         */
        @POST("api/orders")
        Call<MakeOrderData> makeOrder(@Query("email") String email, @Body MakeOrderRequest request);
    }

    private final Api api;

    public ApiClient() {
        // Book, Genre, Banner and RecommendInfo are parsed by these adapters instead of Gson's
        // default field mapping; all other types use the defaults.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Book.class, new BookAdapter())
                .registerTypeAdapter(Genre.class, new GenreAdapter())
                .registerTypeAdapter(Banner.class, new BannerAdapter())
                .registerTypeAdapter(RecommendInfo.class, new RecommendsAdapter())
                .create();
        api = new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Executor() {
                    // Each client gets one handler, bound to the main looper no matter which
                    // thread builds the client.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(Api.class);
    }

    /**
     * Returns a new client on every call, with its own Gson and Retrofit instances; nothing is
     * shared between clients.
     */
    public static ApiClient newInstance() {
        return new ApiClient();
    }

    private static String getServerUrl() {
        // Read on every call, while the Retrofit base URL is read only once, in the constructor.
        return AudioLiteraApplication.getInstance().getString(R.string.server_url);
    }

    public static String getCoverUrl(Book book) {
        // Example: coverId 12 and coverVersion 3 give server_url followed by
        // files/cover/12.png?v=3, so a new version gives a new address.
        return getServerUrl() + "files/cover/" + book.getCoverId() + ".png?v=" + book.getCoverVersion();
    }

    public static String getResizedCoverUrl(Book book, int size) {
        // Appends to the existing query string, so a size of 200 turns ?v=3 into ?v=3&size=200.
        return getCoverUrl(book) + "&size=" + size;
    }

    public static String getBannerUrl(Banner banner) {
        return getServerUrl() + "files/banner/" + banner.getCoverId() + ".png?v=" + banner.getCoverVersion();
    }

    public static String getFileUrl(Audio audio) {
        return getServerUrl() + "files/audio/" + audio.getAudioId() + ".mp3";
    }

    public static String getTextUrl(Long id) {
        // The same path that fetchText requests through Retrofit.
        return getServerUrl() + "api/text/" + id;
    }

    public static String getBookUrl(Book book) {
        return getServerUrl() + "book/" + book.getId();
    }

    public List<Genre> fetchGenres() throws IOException {
        // Runs synchronously with execute, so call it off the main thread. A non-2xx response
        // gives a null body rather than an exception, while a network failure throws IOException.
        return api.genres().execute().body();
    }

    public ResponseData<Book> fetchBooks(long checkpoint) throws IOException {
        return api.books(checkpoint).execute().body();
    }

    public List<Banner> fetchBanners() throws IOException {
        return api.banners().execute().body();
    }

    public List<Long> fetchDateSort(Long genreId) throws IOException {
        // String.valueOf on a null genreId gives the path segment null.
        return api.sort("date", String.valueOf(genreId)).execute().body();
    }

    public List<Long> fetchPlayTimeSort(Long genreId) throws IOException {
        return api.sort("playtime", String.valueOf(genreId)).execute().body();
    }

    public List<Long> fetchPurchaseSort(Long genreId) throws IOException {
        return api.sort("purchase", String.valueOf(genreId)).execute().body();
    }

    public List<Long> fetchPlayTimeSortTop() throws IOException {
        // The top variants use the literal segment top in place of a genre id.
        return api.sort("playtime", "top").execute().body();
    }

    public List<Long> fetchPurchaseSortTop() throws IOException {
        return api.sort("purchase", "top").execute().body();
    }

    public String fetchText(Long id) throws IOException {
        // string() reads the whole body into memory and then closes it.
        return api.text(id).execute().body().string();
    }

    public Call<PromoData> getPromo(String code) {
        // Returns the call unstarted, so the caller chooses whether to execute or enqueue it, and
        // may do either only once.
        return api.promo(code);
    }

    public void fetchOrderForBook(String email, Long bookId, Callback<ResponseData<OrderInfo>> callback) {
        // Runs on OkHttp's threads; the callback arrives through the main-thread executor set in
        // the constructor.
        api.order(email, bookId).enqueue(callback);
    }

    public void requestPasswordReset(String email, Callback<ResponseData<Integer>> callback) {
        api.passwordReset(email).enqueue(callback);
    }

    public void login(String email, String password, Callback<LoginInfo> callback) {
        api.login(email, password).enqueue(callback);
    }

    public void makeOrder(String email, MakeOrderRequest request, Callback<MakeOrderData> callback) {
        api.makeOrder(email, request).enqueue(callback);
    }
}
