/*
 * Gson deserializer that turns a three-element JSON array into a RecommendInfo. Index 0 is the
 * recommended book's id, index 1 is a reason string mapped to a TYPE_ constant, and index 2 is the
 * id of the book the recommendation is based on.
 */
package ru.calrerel.audiolitera.internet.adapters;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import ru.calrerel.audiolitera.internet.model.RecommendInfo;

public class RecommendsAdapter implements JsonDeserializer<RecommendInfo> {
    private final String TAG = RecommendsAdapter.class.getSimpleName();

    @Override
    public RecommendInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        if (jsonArray == null) return null;
        try{
            RecommendInfo ri = new RecommendInfo();
            ri.bookId  = jsonArray.get(0).getAsLong();
            final String s = jsonArray.get(1).getAsString();
            // A string matching no case leaves type at the int default 0, which is TYPE_LIKE, so
            // [12, "other", 7] becomes a like recommendation.
            switch (s) {
                case "buy":
                    ri.type = RecommendInfo.TYPE_BUY;
                    break;
                case "comment":
                    ri.type = RecommendInfo.TYPE_COMMENT;
                    break;
                case "likes":
                    ri.type = RecommendInfo.TYPE_LIKE;
                    break;
                case "listen":
                    ri.type = RecommendInfo.TYPE_LISTEN;
                    break;
                case "share":
                    ri.type = RecommendInfo.TYPE_SHARE;
                    break;
                case "rand":
                    ri.type = RecommendInfo.TYPE_RAND;
                    break;
            }
            ri.baseBookId = jsonArray.get(2).getAsLong();
            return ri;
        } catch (Exception ex) {
            Log.e(TAG, "Can't parse recommendations");
            ex.printStackTrace();
            return null;
        }
    }
}
