/*
 * Sends JavaScript console output from ad content to MRAIDLog and suppresses the page's alert,
 * confirm and prompt dialogs, logging each message and cancelling the dialog so none is shown.
 */
package com.privito.sdk.mraid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.privito.sdk.mraid.internal.MRAIDLog;

public class MRAIDWebChromeClient extends WebChromeClient {
    /**
     * Cancelling settles the dialog as dismissed, so confirm returns false and prompt returns null
     * to the page. Returning true tells the WebView the client handled it, so the WebView shows no
     * dialog of its own.
     */
    private static boolean handlePopups(@NonNull final JsResult result) {
        result.cancel();
        return true;
    }

    // Show JavaScript console messages in the LogCat.
    @Override
    public boolean onConsoleMessage(@Nullable final ConsoleMessage consoleMessage) {
        // Returning false leaves the message to the WebView's default console handling when there
        // is nothing to log.
        if (consoleMessage == null || consoleMessage.message() == null) {
            return false;
        }
        // "Uncaught ReferenceError" messages are not logged.
        if (!consoleMessage.message().contains("Uncaught ReferenceError")) {
            // The logged form is "JS.console(msg at file.js:12)"; the " at file.js" part is left
            // out when sourceId is null.
            MRAIDLog.v("JS.console(" + consoleMessage.message() +
                    (consoleMessage.sourceId() == null ? "" : " at " + consoleMessage.sourceId()) +
                    ":" + consoleMessage.lineNumber() + ")");
        }
        // Returns true for filtered messages too, so they are also treated as handled.
        return true;
    }

    // Disable Javascript popups.
    @Override
    public boolean onJsAlert(final WebView view,
                             final String url,
                             final String message,
                             @NonNull final JsResult result) {
        MRAIDLog.d("JS.alert(" + message + ")");
        return handlePopups(result);
    }

    // Disable Javascript confirmations.
    @Override
    public boolean onJsConfirm(final WebView view,
                               final String url,
                               final String message,
                               @NonNull final JsResult result) {
        MRAIDLog.d("JS.confirm(" + message + ")");
        return handlePopups(result);
    }

    // Disable Javascript prompts.
    @Override
    public boolean onJsPrompt(final WebView view,
                              final String url,
                              final String message,
                              final String defaultValue,
                              @NonNull final JsPromptResult result) {
        MRAIDLog.d("JS.prompt(" + message + ")");
        return handlePopups(result);
    }
}
