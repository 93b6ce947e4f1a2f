/*
 * Builds a dialog with no title bar from the given layout and hides the status bar: through the
 * window insets controller on API 30 and later, and through the fullscreen window flag on older
 * versions.
 */
package com.pritefen.a_ramsII;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layoutResID) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            insetsController.hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }



    @Override
    public void show() {
        super.show();
    }

}
