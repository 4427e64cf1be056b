/*
 * Reports a missing plugin as an Android Resources.NotFoundException, so handlers that catch that
 * type also catch this one.
 */
package com.jaldara.plugin.exception;

import android.content.res.Resources;

public class NotFoundPluginException extends Resources.NotFoundException {

    public NotFoundPluginException(String pluginPath) {
        super("Not found Plugin on :" + pluginPath);
    }

}
