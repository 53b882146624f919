/*
 * Shows one fixed text view as the whole screen; it keeps no state and reads nothing from its
 * intent.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The "support us" page. */
public class SupportUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("感谢使用！喜欢这个应用，就请打赏支持我们。");
        setContentView(text);
    }
}
