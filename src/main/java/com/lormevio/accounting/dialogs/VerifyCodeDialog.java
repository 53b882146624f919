/*
 * Builds its whole layout in code in the constructor: the code text, a number field, a hidden
 * error line and cancel and confirm buttons, stacked vertically. The buttons have no click
 * handlers until setListeners is called, which returns the dialog for chaining.
 */
package com.lormevio.accounting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

/**
 * Asks the user to type a shown code before a step that can't be undone. The first listener runs
 * on cancel; the second only when the typed code is right, otherwise the dialog says so and stays.
 */
public class VerifyCodeDialog extends Dialog {
    /**
     * Chosen once per dialog; nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 7
     * shows as 0007.
     */
    private final String code = String.format(Locale.US, "%04d", new Random().nextInt(10000));
    private final EditText input;
    private final TextView error;
    private final Button cancel;
    private final Button confirm;

    public VerifyCodeDialog(Context context) {
        super(context);
        setTitle("请输入验证码");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView codeView = new TextView(context);
        codeView.setText("验证码：" + code);
        input = new EditText(context);
        // Opens a number keyboard; leading zeros still count because the input is compared as
        // text.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        error = new TextView(context);
        error.setText("验证码错误");
        // Takes no space until the first wrong try, and nothing hides it again afterwards.
        error.setVisibility(View.GONE);
        cancel = new Button(context);
        cancel.setText("取消");
        confirm = new Button(context);
        confirm.setText("删除");
        root.addView(codeView);
        root.addView(input);
        root.addView(error);
        root.addView(cancel);
        root.addView(confirm);
        setContentView(root);
    }

    public VerifyCodeDialog setListeners(final View.OnClickListener cancelListener, final View.OnClickListener confirmListener) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with the dialog already closed; with a
                // null listener the button only closes it.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A string comparison, so 0007 matches only when typed with its zeros; spaces
                // around the input are trimmed.
                if (!code.equals(input.getText().toString().trim())) {
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }
}
