package com.evmenix.cvm2app1.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Helper class for JSON that handles Base64 encoding of byte arrays.
 */
public class GsonHelper {
    // Module-level GSON object that contains all the extra type adapters.
    public final static Gson gson;

    /**
     * This type adapter is for {@code byte[]}.
     */
    private static class ByteArrayJsonAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {

        /**
         * Writes the bytes as a single Base64 string without line breaks. For example, bytes 1, 2,
         * 3 become "AQID".
         */
        public JsonElement encodeBase64(byte[] inputBytes, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(Base64.encodeToString(
                    inputBytes, Base64.NO_WRAP));
        }

        /**
         * Reads bytes from a Base64 string, as encodeBase64 writes them, or from a JSON array of
         * numbers, taking each one with getAsByte. A null element gives null.
         */
        public byte[] decodeBytes(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            if (jsonElement == null) {
                return null;
            }
            if (jsonElement.isJsonPrimitive()) {
                return Base64.decode(jsonElement.getAsString(), Base64.NO_WRAP);
            }
            JsonArray bytesAsJsonArray = (JsonArray) jsonElement;
            int length = bytesAsJsonArray.size();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = bytesAsJsonArray.get(i).getAsByte();
            }
            return bytes;
        }

        @Override
        public byte[] deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return decodeBytes(jsonElement, type, jsonDeserializationContext);
        }

        @Override
        public JsonElement serialize(byte[] inputBytes, Type type, JsonSerializationContext jsonSerializationContext) {
            return encodeBase64(inputBytes, type, jsonSerializationContext);
        }

    }

    static {
        // Runs once when the class loads. Registering for the type hierarchy lets the adapter
        // handle byte[] wherever it appears in a serialized object.
        gson = new GsonBuilder().
                registerTypeHierarchyAdapter(byte[].class, new ByteArrayJsonAdapter()).create();
    }

}
