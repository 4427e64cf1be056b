/*
 * An unchecked exception for plugin creation failure, so callers need not declare it; the message
 * is optional.
 */
package com.jaldara.plugin.exception;

public class PluginCreateFailedException extends RuntimeException {

    public PluginCreateFailedException() {
        super();
    }

    public PluginCreateFailedException(String detailMessage) {
        super(detailMessage);
    }

}
