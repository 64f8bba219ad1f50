/*
 * Shows short toasts through the application context, so a held helper does not keep an activity
 * alive; getInstance builds a new helper on every call.
 */
package com.ixdedor.vanemmia.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastHelper {
    private final Context context;

    private ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastHelper getInstance(Context context) {
        return new ToastHelper(context);
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
