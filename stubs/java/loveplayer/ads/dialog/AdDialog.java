// Plain stand-in for the ads SDK's exit dialog: a plain question whether to leave the app.
package loveplayer.ads.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AdDialog {

    /**
     * The dialog's look; only one exists.
     */
    public enum DialogType {
        TYPE_1
    }

    private final Context context;

    public AdDialog(Context context, DialogType type) {
        this.context = context;
    }

    /**
     * Asks whether to leave the app. Yes finishes the activity, No closes the dialog.
     */
    public void showExit() {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to leave the app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
