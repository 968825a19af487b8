/*
 * Turns one genre JSON object into a Genre entity for Gson. Hex color strings become packed
 * Android color ints, and the optional "groups" id array is collected and attached after
 * construction with setTransientGroupIds. Exceptions from missing keys or bad values are not
 * caught and reach the caller.
 */
package ru.calrerel.audiolitera.internet.adapters;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.database.entities.Genre;

public class GenreAdapter implements JsonDeserializer<Genre> {

    private boolean isHaveTags(String[] array) {
        return !(array.length == 1 && array[0].isEmpty());
    }

    @Override
    public Genre deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        Long id = jsonObject.get("id").getAsLong();
        Integer type = jsonObject.get("type").getAsInt();
        String title = PriceFormatter.trimSpaces(jsonObject.get("title").getAsString());
        String tags = jsonObject.get("tags").getAsString();
        // A "#" is prepended, so the server sends bare hex: "FF8800" becomes "#FF8800", an opaque
        // orange int. Color.parseColor throws IllegalArgumentException for text it can't read.
        Integer colorBackground = Color.parseColor("#" + jsonObject.get("colorBackground").getAsString());
        Integer colorText = Color.parseColor("#" + jsonObject.get("colorText").getAsString());
        Integer colorSubText = Color.parseColor("#" + jsonObject.get("colorSubText").getAsString());
        Boolean buyAll = jsonObject.get("buyAll").getAsInt() > 0;
        Integer orderNumber = jsonObject.get("orderNumber").getAsInt();
        Long coverId = jsonObject.get("idCover").getAsLong();
        Integer coverVersion = jsonObject.get("coverVersion").getAsInt();
        // An absent groups key yields an empty list rather than null, but a key holding JSON null
        // still fails in getAsJsonArray.
        JsonArray groupsJSON = jsonObject.get("groups") != null ? jsonObject.get("groups").getAsJsonArray() : null;

        List<Long> groupIds = new ArrayList<>();
        if (groupsJSON != null) {
            for (int i = 0; i < groupsJSON.size(); i++) {
                groupIds.add(groupsJSON.get(i).getAsLong());
            }
        }

        Genre result = new Genre(id, type, title, colorBackground, colorText, colorSubText, buyAll, orderNumber, coverId, coverVersion);
        result.setTransientGroupIds(groupIds);
        return result;
    }
}
