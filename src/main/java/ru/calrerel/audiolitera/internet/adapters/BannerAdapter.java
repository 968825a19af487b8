/*
 * Turns one banner JSON object into a Banner entity for Gson. Scalar fields go into the
 * constructor, while genre ids, book ids and the deleted flag are attached afterwards through
 * transient setters. Nothing here catches, so a missing key or a wrong type throws straight out of
 * deserialize to the Gson caller.
 */
package ru.calrerel.audiolitera.internet.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.database.entities.Banner;

public class BannerAdapter implements JsonDeserializer<Banner> {

    @Override
    public Banner deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        Long id = jsonObject.get("id").getAsLong();
        // The title is trimmed before being stored, the same as genre titles.
        String title = PriceFormatter.trimSpaces(jsonObject.get("title").getAsString());
        Long coverId = jsonObject.get("idCover").getAsLong();
        Integer coverVersion = jsonObject.get("coverVersion").getAsInt();
        // Any positive isDeleted counts as deleted; 0 or a negative value means the banner is
        // live.
        Boolean isDeleted = jsonObject.get("isDeleted").getAsInt() > 0;

        // Both id arrays keep the server's order and any duplicates; an empty array gives an empty
        // list.
        JsonArray genresJSON = jsonObject.get("genres").getAsJsonArray();
        List<Long> genres = new ArrayList<>();
        for (int i = 0; i < genresJSON.size(); i++) {
            genres.add(genresJSON.get(i).getAsLong());
        }

        JsonArray booksJSON = jsonObject.getAsJsonArray("books");
        List<Long> books = new ArrayList<>();
        for (int i = 0; i < booksJSON.size(); i++) {
            books.add(booksJSON.get(i).getAsLong());
        }

        Banner result = new Banner(id, title, coverId, coverVersion);
        result.transientSetGenreIds(genres);
        result.transientSetBookIds(books);
        result.transientSetIsDeleted(isDeleted);
        return result;
    }
}
