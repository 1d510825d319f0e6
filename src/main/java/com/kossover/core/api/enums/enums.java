package com.kossover.core.api.enums;

/**
 * Enum types shared across the app; values are stored by their toString().
 */
public class enums {

    public enum PostType {
        POST, MESSAGE_POST
    }
}
