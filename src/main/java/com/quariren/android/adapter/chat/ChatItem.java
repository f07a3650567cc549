/*
 * Wraps a chat payload with its row type, a count and a random key. View holders read the payload
 * and the count. equals and hashCode combine payload, type and the random key, so two items built
 * from equal payloads still compare as different.
 */
package com.quariren.android.adapter.chat;

import com.quariren.android.model.chat.ChatUser;

public class ChatItem<T extends ChatUser> {
    private T payload;
    private Type type;
    private int count = 0;
    // Random key keeps otherwise identical items distinct
    private double randomKey;

    public ChatItem(T payload, Type type) {
        this.payload = payload;
        this.type = type;
        this.randomKey = Math.random();
    }

    public T getPayload() {
        return payload;
    }

    public Type getType() {
        return type;
    }

    public int getCount() {
        // Clamps the count to at least 1, so the default of 0 reads as 1.
        return Math.max(count, 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatItem chatItem = (ChatItem) o;

        // The random key is checked first, so items from separate constructor calls almost never
        // compare equal, even with equal payload and type.
        if (Double.compare(chatItem.randomKey, randomKey) != 0) return false;
        if (!payload.equals(chatItem.payload)) return false;
        return type == chatItem.type;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = payload.hashCode();
        result = 31 * result + type.hashCode();
        temp = Double.doubleToLongBits(randomKey);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public enum Type {

        MESSAGE,
        JOIN_ANON,
        JOIN_USER,
        SHARE,
        SERVICE,
        DONATION,
        IMAGE,
        UNKNOWN;

        /**
         * Maps a stored ordinal back to a constant; a value outside the range, such as -1 or 8,
         * gives UNKNOWN instead of throwing.
         */
        public static Type fromOrdinal(int ordinal) {
            for (Type t : Type.values())
                if (t.ordinal() == ordinal)
                    return t;
            return UNKNOWN;
        }

    }
}
