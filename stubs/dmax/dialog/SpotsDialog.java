// Stand-in for the dmax SpotsDialog library (not served): an AlertDialog showing a progress spinner
// until it is dismissed.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, int themeResId) {
        super(context, themeResId);
        setView(new ProgressBar(context));
    }
}
