package com.kossover.core.api.callbacks;

/**
 * A chat that a message post belongs to.
 */
public interface IChat {
}
