package com.jalmerel.android.configuration;

/**
 * Keys and operations that the floating player service hands to MainActivity in its Intent extras.
 */
public class Constants {

    /**
     * The names are the extra keys: service_call (boolean), operation (int), post (ItemWrapper),
     * posts (a list of ItemWrapper).
     */
    public enum ServiceToActivityOperationKeys {
        service_call, operation, post, posts
    }

    public enum ServiceToActivityOperation {
        LOAD_POST(1);

        private final int value;

        ServiceToActivityOperation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
