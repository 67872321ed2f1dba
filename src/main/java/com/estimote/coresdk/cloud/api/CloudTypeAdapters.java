/*
 * Converts cloud model values to and from JSON strings through Gson type adapters. StringAdapter
 * handles JSON null in both directions, so each subclass supplies only an encode and decode pair
 * of strings. EnumAdapter builds on it for enums, and the small subclasses at the end each bind
 * EnumAdapter to one enum class. Identity types go through their own string forms, dates go
 * through epoch milliseconds, and EventType goes through its value field.
 */
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.cloud.model.BeaconColor;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.CloudKind;
import com.estimote.coresdk.cloud.model.CloudLevel;
import com.estimote.coresdk.cloud.model.CloudMode;
import com.estimote.coresdk.cloud.model.CloudState;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.cloud.model.RangeLevel;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Gson adapters for the cloud's JSON. Each type is written as a string; enums as their lower-case
 * constant name, since the cloud's own names for them are not in this code.
 */
class CloudTypeAdapters {

    /**
     * Subclasses never receive null, because write and read deal with it before calling encode or
     * decode.
     */
    abstract static class StringAdapter<T> extends TypeAdapter<T> {
        abstract String encode(T value);

        abstract T decode(String value);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // The result is always written as a JSON string, even when it holds only digits,
                // as a date does.
                out.value(encode(value));
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Gson's nextString also returns a JSON number in its string form, so a date sent as
            // 1500 or as "1500" decodes the same way.
            return decode(in.nextString());
        }
    }

    /** An unknown name reads as null. */
    static class EnumAdapter<E extends Enum<E>> extends StringAdapter<E> {
        /**
         * Enum.valueOf needs the enum class because the type parameter is erased at run time.
         */
        private final Class<E> type;

        EnumAdapter(Class<E> type) {
            this.type = type;
        }

        @Override
        String encode(E value) {
            // Locale.US keeps the casing independent of the device language; for example, LEVEL_3
            // is written as "level_3".
            return value.name().toLowerCase(Locale.US);
        }

        @Override
        E decode(String value) {
            try {
                // Any letter case is accepted: "Level_3" and "level_3" both upper-case to LEVEL_3
                // for RangeLevel. A name with no matching constant makes valueOf throw, and the
                // catch below turns that into null.
                return Enum.valueOf(type, value.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    static class MacAddressAdapter extends StringAdapter<MacAddress> {
        @Override
        String encode(MacAddress value) {
            return value.asString();
        }

        @Override
        MacAddress decode(String value) {
            return MacAddress.fromString(value);
        }
    }

    static class BeaconUuidAdapter extends StringAdapter<BeaconUuid> {
        @Override
        String encode(BeaconUuid value) {
            return value.asString();
        }

        @Override
        BeaconUuid decode(String value) {
            return BeaconUuid.of(value);
        }
    }

    static class UuidAdapter extends StringAdapter<UUID> {
        @Override
        String encode(UUID value) {
            return value.toString();
        }

        @Override
        UUID decode(String value) {
            // A string not in UUID form makes UUID.fromString throw IllegalArgumentException,
            // which is not caught in read and ends the parse.
            return UUID.fromString(value);
        }
    }

    /** Milliseconds since the epoch. */
    static class DateAdapter extends StringAdapter<Date> {
        @Override
        String encode(Date value) {
            return String.valueOf(value.getTime());
        }

        @Override
        Date decode(String value) {
            // Only a whole number parses; "1.5e3" or an empty string throws NumberFormatException
            // out of read.
            return new Date(Long.parseLong(value));
        }
    }

    static class EventTypeAdapter extends StringAdapter<EventType> {
        @Override
        String encode(EventType value) {
            return value.value;
        }

        @Override
        EventType decode(String value) {
            // fromValue maps any unrecognised string to UNKNOWN, so unlike EnumAdapter this never
            // yields null for a non-null value.
            return EventType.fromValue(value);
        }
    }

    /**
     * Each of these subclasses only fixes the enum class, which gives an adapter that can be built
     * with no arguments.
     */
    static class BroadcastingSchemeAdapter extends EnumAdapter<BroadcastingScheme> {
        BroadcastingSchemeAdapter() {
            super(BroadcastingScheme.class);
        }
    }

    static class BeaconColorAdapter extends EnumAdapter<BeaconColor> {
        BeaconColorAdapter() {
            super(BeaconColor.class);
        }
    }

    static class RangeLevelAdapter extends EnumAdapter<RangeLevel> {
        RangeLevelAdapter() {
            super(RangeLevel.class);
        }
    }

    static class ConditionalBroadcastingAdapter extends EnumAdapter<ConditionalBroadcasting> {
        ConditionalBroadcastingAdapter() {
            super(ConditionalBroadcasting.class);
        }
    }

    static class CloudLevelAdapter extends EnumAdapter<CloudLevel> {
        CloudLevelAdapter() {
            super(CloudLevel.class);
        }
    }

    static class CloudModeAdapter extends EnumAdapter<CloudMode> {
        CloudModeAdapter() {
            super(CloudMode.class);
        }
    }

    static class CloudStateAdapter extends EnumAdapter<CloudState> {
        CloudStateAdapter() {
            super(CloudState.class);
        }
    }

    static class CloudKindAdapter extends EnumAdapter<CloudKind> {
        CloudKindAdapter() {
            super(CloudKind.class);
        }
    }
}
