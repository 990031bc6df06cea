package com.lorbetia.egret.base.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lorbetia.egret.base.R;

import java.util.List;

/**
 * A dialog on R.layout.roh5_custom_dialog: a title, a message and one button per ButtonInfo, in
 * the order positive, negative, neutral. A tap calls the button's callback with this dialog,
 * which stays up until the callback dismisses it.
 */
public class CustomDialog extends AppCompatDialog {
    private static final String TAG = "CustomDialog";
    private static final int[] BUTTON_IDS = {R.id.dialog_positive, R.id.dialog_negative, R.id.dialog_neutral};

    public CustomDialog(Context context, String title, String message, List<ButtonInfo> buttons) {
        super(context, R.style.Roh5DialogTheme);
        setContentView(R.layout.roh5_custom_dialog);
        setCancelable(false);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        for (int i = 0; i < buttons.size(); i++) {
            final ButtonInfo info = buttons.get(i);
            Button button = findViewById(BUTTON_IDS[i]);
            button.setText(info.text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick:" + info.text);
                    info.callback.onClick(CustomDialog.this);
                }
            });
        }
    }
}
