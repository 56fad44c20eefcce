/*
 * Every helper builds a support-library AlertDialog and shows it at once with the builder's
 * show(). Because of that, the context must be able to host a window, such as a running Activity.
 * showMessage and showMessageDialog both pass the localized OK text to showAlert.
 * showConfirmDialog builds its own dialog so it can add a negative button.
 */
package com.obmeno.citizen.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obmeno.sanand.R;

/**
 * Message and confirmation dialogs that cannot be dismissed by tapping outside; a null listener
 * just closes the dialog.
 */
public class DialogUtils {

    /** The message with an OK button. */
    public static void showMessage(String message, Context context) {
        showAlert(message, context.getString(R.string.ok), null, context);
    }

    /** The message with an OK button that calls the listener. */
    public static void showMessageDialog(String message, DialogInterface.OnClickListener listener, Context context) {
        showAlert(message, context.getString(R.string.ok), listener, context);
    }

    /** The message with one button of the given text. */
    public static void showAlert(String message, String buttonText, DialogInterface.OnClickListener listener, Context context) {
        // setCancelable(false) blocks the back key as well as taps outside the dialog, so pressing
        // a button is the only way to close it.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    /** The message with two buttons, the first shown as the positive one. */
    public static void showConfirmDialog(String message, String firstText, DialogInterface.OnClickListener firstListener,
                                         String secondText, DialogInterface.OnClickListener secondListener, Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(firstText, firstListener)
                .setNegativeButton(secondText, secondListener)
                .show();
    }
}
