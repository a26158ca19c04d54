// Stand-in for an outside colour picker that can't be had here: a plain dialog listing a
// handful of named colours. See README.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

public class ColorPickerDialog {

    public interface OnColorPickerListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    private static final String[] NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private final Context context;
    private final OnColorPickerListener listener;

    // This list has no current selection, so the initial colour is not shown.
    public ColorPickerDialog(Context context, int initialColor, OnColorPickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Pick a colour")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk(ColorPickerDialog.this, COLORS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .show();
    }
}
