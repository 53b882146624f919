/*
 * Builds a vertical column of buttons in code, one per screen, pairing NAMES and SCREENS by index;
 * a tap starts that screen's activity.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lormevio.accounting.jz.skin.SkinActivity;

/** The launcher: opens the app's screens. */
public class MainActivity extends Activity {
    private static final String[] NAMES = {"回收站", "提醒", "与我相关", "皮肤"};
    /**
     * Must match NAMES in length and order: the loop runs over SCREENS and reads NAMES[i], so a
     * shorter NAMES throws.
     */
    private static final Class<?>[] SCREENS = {RecycleBinActivity.class, RemindActivity.class, RelateMeActivity.class, SkinActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < SCREENS.length; i++) {
            // Copied into a final local so each listener starts its own screen.
            final Class<?> screen = SCREENS[i];
            Button button = new Button(this);
            button.setText(NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
            root.addView(button);
        }
        setContentView(root);
    }
}
