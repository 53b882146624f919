/*
 * Shows a text view naming the topic id passed in its intent; getStartIntent builds that intent,
 * so the extra's key always matches the one onCreate reads.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** The page of a topic and its comments. */
public class TopicCommentActivity extends Activity {
    private static final String EXTRA_TOPIC_ID = "topicId";

    public static Intent getStartIntent(Context context, String topicId) {
        return new Intent(context, TopicCommentActivity.class).putExtra(EXTRA_TOPIC_ID, topicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Without the extra, getStringExtra returns null and the text shows "null" after the
        // label.
        text.setText("话题 " + getIntent().getStringExtra(EXTRA_TOPIC_ID));
        setContentView(text);
    }
}
