/*
 * Turns one book JSON object into a Book entity for Gson, including its audio parts, which
 * parseAudioArray reads from the "elements" array and tags with the book's id. Scalar fields go to
 * the Book constructor. Author, reader, publisher and publisher id are set on transient fields
 * afterwards, and the audio list is attached through setAudioList. Any failure while reading the
 * book or its audios is caught, printed and turned into a null return rather than an exception.
 */
package ru.calrerel.audiolitera.internet.adapters;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;

public class BookAdapter implements JsonDeserializer<Book> {

    private static final String TAG = "BookInternetAdapter";

    private boolean isHaveTags(String[] array) {
        return !(array.length == 1 && array[0].isEmpty());
    }

    /**
     * Builds one Audio per array element, in array order; an empty array gives an empty list.
     * bookId is passed into every Audio so each part points back to its book.
     */
    private List<Audio> parseAudioArray(Long bookId, JsonArray arr) {
        List<Audio> audios = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            JsonObject audioJSON = arr.get(i).getAsJsonObject();

            Long id = audioJSON.get("id").getAsLong();
            Boolean isDeleted = audioJSON.get("is_deleted").getAsInt() > 0;
            Long audioId = audioJSON.get("idAudio").getAsLong();
            // Strips every leading and trailing slash but keeps inner ones: "//Part 1/" becomes
            // "Part 1", while "a/b" stays as it is.
            String title = audioJSON.get("title").getAsString().replaceAll("^/+", "").replaceAll("/+$", "");
            Integer audioVersion = audioJSON.get("audioVersion").getAsInt();
            Long audioSize = audioJSON.get("audioSize").getAsLong();
            Long audioLength = audioJSON.get("audioLength").getAsLong();
            Integer isFree = audioJSON.get("is_free").getAsInt();
            Boolean isGroup = audioJSON.get("is_group").getAsInt() > 0;

            // Map the server's is_free codes to the local ones
            switch (isFree) {
                // Server 0 becomes 2, 1 becomes 0 and 2 becomes 1; any other code passes through
                // unchanged. This differs from the book's is_free, which is reduced to a boolean.
                case 0:
                    isFree = 2;
                    break;
                case 1:
                    isFree = 0;
                    break;
                case 2:
                    isFree = 1;
                    break;
            }

            Integer orderNumber = audioJSON.get("orderNumber").getAsInt();

            audios.add(new Audio(
                    id,
                    audioId,
                    title,
                    audioVersion,
                    audioSize,
                    audioLength,
                    isFree,
                    orderNumber,
                    isGroup,
                    isDeleted,
                    bookId
            ));
        }
        return audios;
    }

    @Override
    public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        try {

            JsonObject jsonObject = json.getAsJsonObject();

            Long id = jsonObject.get("id").getAsLong();
            // Flags treat any value greater than zero as true, so 2 or 5 count the same as 1.
            Boolean isDeleted = jsonObject.get("is_deleted").getAsInt() > 0;
            Long genreId = jsonObject.get("idGenre").getAsLong();
            String title = jsonObject.get("title").getAsString().replaceAll("^/+", "").replaceAll("/+$", "");
            String author = jsonObject.get("author").getAsString();
            String reader = jsonObject.get("reader").getAsString();
            String publisher = jsonObject.get("publisher").getAsString();
            Long publisherId = jsonObject.get("publisher_id").getAsLong();
            String tags = jsonObject.get("tags").getAsString();
            String signature = jsonObject.get("signature").getAsString();
            String description = jsonObject.get("description").getAsString();
            Integer orderNumber = jsonObject.get("orderNumber").getAsInt();
            Long coverId = jsonObject.get("idCover").getAsLong();
            Integer coverVersion = jsonObject.get("coverVersion").getAsInt();
            String productId = jsonObject.get("product_id").getAsString();
            Boolean isFree = jsonObject.get("is_free").getAsInt() > 0;
            Boolean isNoSubscribe = jsonObject.get("is_no_subscribe").getAsInt() > 0;
            // A missing price_min key falls back to "0". A key holding JSON null makes getAsString
            // throw, which the outer catch turns into a null book.
            String price = jsonObject.get("price_min") != null ? jsonObject.get("price_min").getAsString() : "0";
            if (price == null) {
                price = "0";
            }
            Date allowSubscribeDate;
            // The date stays null when the key is absent or holds JSON null. The equals check
            // against JsonNull.INSTANCE catches the second case, which a plain null check alone
            // would miss.
            if (jsonObject.get("allowSubscribeDate") != null && !jsonObject.get("allowSubscribeDate").equals(JsonNull.INSTANCE)) {
                try {
                    String dateText = jsonObject.get("allowSubscribeDate").getAsString();
                    // Reads year-month-day text as midnight in the device's default time zone.
                    // Text that doesn't match is logged and left null instead of failing the whole
                    // book.
                    allowSubscribeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateText);
                } catch (ParseException e) {
                    Log.e(TAG, "Can't parse allowSubscribeDate of book with id " + id);
                    allowSubscribeDate = null;
                }
            } else {
                allowSubscribeDate = null;
            }
            Long audioSize = jsonObject.get("audioSize").getAsLong();
            Long audioLength = jsonObject.get("audioLength").getAsLong();

            List<Audio> audioList = parseAudioArray(id, jsonObject.get("elements").getAsJsonArray());

            Book result = new Book(id, genreId, title, tags, signature, description, orderNumber, coverId, coverVersion, audioSize, audioLength, productId, isFree, isDeleted, isNoSubscribe, allowSubscribeDate, price);
            result.transientAuthor = author;
            result.transientReader = reader;
            result.transientPublisher = publisher;
            result.transientPublisherId = publisherId;
            result.setAudioList(audioList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
