/*
 * Builds the Gson instance used for request and response bodies. It starts from a GsonFire builder
 * that picks the concrete Transaction subclass from the JSON fields present, then adds type
 * adapters for java.util.Date, java.sql.Date and the threeten LocalDate and OffsetDateTime. Each
 * adapter maps JSON null to null in both directions; other values are read with nextString and
 * written as strings. Formats default to ISO 8601, and the two threeten adapters also accept
 * another DateTimeFormatter through their constructors.
 */
package com.quariren.sdk.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quariren.sdk.model.Transaction;
import com.quariren.sdk.model.TransactionCashOut;
import com.quariren.sdk.model.TransactionDonation;
import com.quariren.sdk.model.TransactionInAppPurchase;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import org.threeten.bp.LocalDate;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class JsonConfig {
    private OffsetDateTimeAdapter offsetDateTimeAdapter = new OffsetDateTimeAdapter();
    private LocalDateAdapter localDateAdapter = new LocalDateAdapter();
    private UtilDateAdapter utilDateAdapter = new UtilDateAdapter();
    private SqlDateAdapter sqlDateAdapter = new SqlDateAdapter();

    /**
     * Built once in the constructor and handed by getGson to ApiClient's converter factory.
     */
    private Gson gson;

    /**
     * Static, so it can be called without a JsonConfig instance. Its selector runs whenever a
     * Transaction is deserialized and returns the class that Gson should build.
     */
    public static GsonBuilder createGsonBuilder() {
        return new GsonFireBuilder()
                .registerTypeSelector(Transaction.class, new TypeSelector<Transaction>() {
                    @Override
                    public Class<? extends Transaction> getClassForElement(JsonElement readElement) {
                        // Only the presence of each key is tested, so a field sent as JSON null
                        // still counts. getAsJsonObject throws IllegalStateException when the
                        // element is not an object.
                        boolean hasDonorId = readElement.getAsJsonObject().has("donorId");
                        boolean hasEmail = readElement.getAsJsonObject().has("email");
                        boolean hasReceipt = readElement.getAsJsonObject().has("receipt");

                        // The checks run in a fixed priority: receipt, then email, then donorId.
                        // An object with both email and donorId becomes TransactionCashOut, one
                        // with receipt and email becomes TransactionInAppPurchase, and one with
                        // none of the three stays a plain Transaction.
                        if (hasReceipt) {
                            return TransactionInAppPurchase.class;
                        } else if (hasEmail) {
                            return TransactionCashOut.class;
                        } else if (hasDonorId) {
                            return TransactionDonation.class;
                        }

                        return Transaction.class;
                    }
                })
                .createGsonBuilder();
    }

    /**
     * Adapters are registered for exact classes, so java.sql.Date gets its own adapter even though
     * it extends java.util.Date. They are added to the builder from createGsonBuilder, so they
     * share one Gson with the Transaction selector.
     */
    public JsonConfig() {
        gson = createGsonBuilder()
                // Support for java.util.Date
                .registerTypeAdapter(java.util.Date.class, utilDateAdapter)
                // Support for java.sql.Date
                .registerTypeAdapter(Date.class, sqlDateAdapter)
                // Support for org.threeten.bp.OffsetDateTime
                .registerTypeAdapter(OffsetDateTime.class, offsetDateTimeAdapter)
                // Support for org.threeten.bp.LocalDate
                .registerTypeAdapter(LocalDate.class, localDateAdapter)
                .create();
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Gson TypeAdapter for java.util.Date type
     * If the dateFormat is null, ISO8601Utils will be used.
     */
    public static class UtilDateAdapter extends TypeAdapter<java.util.Date> {
        private DateFormat dateFormat;

        /**
         * Uses ISO 8601 format while no date format is set.
         */
        public UtilDateAdapter() {
        }

        @Override
        public void write(JsonWriter out, java.util.Date value) throws IOException {
            writeDate(out, value);
        }

        @Override
        public java.util.Date read(JsonReader in) throws IOException {
            return readDate(in);
        }

        /**
         * Write a {@link java.util.Date} to JSON.
         *
         * @throws IOException if there was a problem writing to the Writer
         */
        public void writeDate(JsonWriter out, java.util.Date date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                String value;
                if (dateFormat != null) {
                    value = dateFormat.format(date);
                } else {
                    // The true argument includes milliseconds. ISO8601Utils.format writes the
                    // instant in UTC with a Z suffix.
                    value = ISO8601Utils.format(date, true);
                }
                out.value(value);
            }
        }

        /**
         * Read a {@link java.util.Date} from a JSON string.
         */
        public java.util.Date readDate(JsonReader in) throws IOException {
            // The outer try reports any IllegalArgumentException raised while reading or parsing
            // as JsonParseException, as the inner catch does for ParseException.
            try {
                // Peeking first lets a JSON null be consumed with nextNull instead of failing
                // inside nextString.
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    default:
                        String date = in.nextString();
                        try {
                            if (dateFormat != null) {
                                return dateFormat.parse(date);
                            }
                            // ParsePosition(0) starts parsing at the first character. Malformed
                            // text raises ParseException, which is rewrapped so Gson callers see
                            // JsonParseException.
                            return ISO8601Utils.parse(date, new ParsePosition(0));
                        } catch (ParseException e) {
                            throw new JsonParseException(e);
                        }
                }
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Gson TypeAdapter for java.sql.Date type
     * If the dateFormat is null, ISO8601Utils will be used.
     */
    public static class SqlDateAdapter extends TypeAdapter<Date> {
        private DateFormat dateFormat;

        /**
         * Uses ISO 8601 format while no date format is set.
         */
        public SqlDateAdapter() {
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            writeDate(out, value);
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return readDate(in);
        }

        /**
         * Write a {@link java.sql.Date} to JSON.
         *
         * @throws IOException if there was a problem writing to the Writer
         */
        public void writeDate(JsonWriter out, Date date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                String value;
                if (dateFormat != null) {
                    value = dateFormat.format(date);
                } else {
                    // With no format set, java.sql.Date.toString writes only the yyyy-mm-dd date,
                    // so the time of day is not sent.
                    value = date.toString();
                }
                out.value(value);
            }
        }

        /**
         * Read a {@link java.sql.Date} from a JSON string.
         */
        public Date readDate(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String date = in.nextString();
                    try {
                        if (dateFormat != null) {
                            return new Date(dateFormat.parse(date).getTime());
                        }
                        // ISO8601Utils accepts both a date-only string and a full timestamp. The
                        // parsed java.util.Date is rebuilt as java.sql.Date from its epoch
                        // milliseconds.
                        return new Date(ISO8601Utils.parse(date, new ParsePosition(0)).getTime());
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
            }
        }
    }

    /**
     * Gson TypeAdapter for org.threeten.bp.LocalDate type
     */
    public static class LocalDateAdapter extends TypeAdapter<LocalDate> {
        private DateTimeFormatter formatter;

        public LocalDateAdapter() {
            // The default formatter reads and writes dates in yyyy-MM-dd form, with no time or
            // offset.
            this(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        public LocalDateAdapter(DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(JsonWriter out, LocalDate date) throws IOException {
            writeLocalDate(out, date);
        }

        @Override
        public LocalDate read(JsonReader in) throws IOException {
            return readLocalDate(in);
        }

        /**
         * Write a {@link org.threeten.bp.LocalDate} to JSON.
         *
         * @throws IOException if there was a problem writing to the Writer
         */
        public void writeLocalDate(JsonWriter out, LocalDate date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(formatter.format(date));
            }
        }

        /**
         * Read a {@link org.threeten.bp.LocalDate} from a JSON string.
         */
        public LocalDate readLocalDate(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String date = in.nextString();
                    // Text that the formatter rejects raises threeten's DateTimeParseException
                    // from this call.
                    return LocalDate.parse(date, formatter);
            }
        }
    }

    /**
     * Gson TypeAdapter for org.threeten.bp.OffsetDateTime type
     */
    public static class OffsetDateTimeAdapter extends TypeAdapter<OffsetDateTime> {
        private DateTimeFormatter formatter;

        public OffsetDateTimeAdapter() {
            // ISO_OFFSET_DATE_TIME requires an offset in the text, written in colon form such as
            // +01:00 or as Z.
            this(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }

        public OffsetDateTimeAdapter(DateTimeFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            writeOffsetDateTime(out, date);
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            return readOffsetDateTime(in);
        }

        /**
         * Write a {@link org.threeten.bp.OffsetDateTime} to JSON.
         *
         * @throws IOException if there was a problem writing to the Writer
         */
        public void writeOffsetDateTime(JsonWriter out, OffsetDateTime date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                // The output always carries an offset, and a zero offset is written as Z.
                out.value(date.format(formatter));
            }
        }

        /**
         * Read a {@link org.threeten.bp.OffsetDateTime} from a JSON string.
         * A trailing "+0000" offset is read as "Z".
         */
        public OffsetDateTime readOffsetDateTime(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String date = in.nextString();
                    // The formatter's offset pattern expects a colon, so the compact form would
                    // not parse. Dropping the last five characters and appending Z produces an
                    // equivalent UTC value that it accepts.
                    if (date.endsWith("+0000")) {
                        date = date.substring(0, date.length() - 5) + "Z";
                    }
                    return OffsetDateTime.parse(date, formatter);
            }
        }
    }

}
