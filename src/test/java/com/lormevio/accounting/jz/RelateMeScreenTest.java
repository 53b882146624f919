/*
 * Drives the related-to-me screen end to end against a StubServer whose state lives in a temporary
 * folder, so each step can check both the views and the JSON files the server rewrites. setUp
 * starts the server, stores its URL under JZApp.SERVER_KEY before any activity is built, and seeds
 * two messages. The single test then lists them, marks one read, sends a reply, rebinds the rows
 * and opens a topic, in that order. Later steps reuse the rows and files left by earlier ones.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.TestData.await;
import static com.lormevio.accounting.Views.visibleTexts;
import static com.lormevio.accounting.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.CommonViewHolder;
import com.lormevio.accounting.adapter.RelateMeAdapter;
import com.lormevio.accounting.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelateMeScreenTest {
    /**
     * A fresh directory for each test that is deleted afterwards; it is the stub server's data
     * root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress on the next
        // line.
        server = StubServer.start(folder.getRoot(), 0);
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        // Must be stored before any activity starts so the app's requests reach the stub.
        SpUtil.putString(RuntimeEnvironment.getApplication(), JZApp.SERVER_KEY, url);
        // Copies an app drawable to avatar.png so /files/avatar.png serves a real image for m1's
        // headUrl.
        Files.copy(Paths.get("src/main/res/drawable/ic_touxiang.png"), folder.getRoot().toPath().resolve("avatar.png"));
        // m1 has type 1 and a headUrl but no content; m2 has type 2, content and commentId but no
        // headUrl. The test expects m1's row to show 赞了我 and m2's row to show 回复 and its content.
        write("messages.json", "[{\"messageId\":\"m1\",\"type\":1,\"headUrl\":\"" + url + "files/avatar.png\",\"nickname\":\"小明\",\"time\":\"12-01\","
                + "\"sourceNickname\":\"我\",\"sourceContent\":\"今天记账了\",\"topicId\":\"t1\"},"
                + "{\"messageId\":\"m2\",\"type\":2,\"nickname\":\"小红\",\"time\":\"12-02\",\"content\":\"说得好\",\"commentId\":\"cm2\","
                + "\"sourceNickname\":\"我\",\"sourceContent\":\"省钱\",\"topicId\":\"t2\"}]");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void showsRepliesAndOpensTopics() throws Exception {
        Activity main = RecycleBinScreenTest.open(MainActivity.class, null);
        withText(main.getWindow().getDecorView(), "与我相关").performClick();
        Activity activity = RecycleBinScreenTest.open(RelateMeActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = RecycleBinScreenTest.find(activity.getWindow().getDecorView());
        // Rows appear only after the asynchronous /message/relate fetch, so the test polls until
        // both exist.
        await(() -> list.getChildCount() == 2);
        assertEquals("[小明, 12-01, 赞了我, 我 : 今天记账了, 小红, 回复, 12-02, 说得好, 我 : 省钱]", visibleTexts(list).toString());
        ImageView avatar = list.getChildAt(0).findViewById(R.id.iv_head);
        // The avatar loads asynchronously from the stub's /files/ path; a PicassoDrawable in the
        // view marks that the load finished.
        await(() -> avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        View row = list.getChildAt(1);
        // Replying is expected to mark m2 read: the stub's /message/read adds "read":true to it,
        // and the row's content turns to text_other.
        row.findViewById(R.id.tv_reply).performClick();
        TextView content = row.findViewById(R.id.tv_content);
        int grey = activity.getColor(R.color.text_other);
        await(() -> content.getCurrentTextColor() == grey);
        // The expected text is m2's seed fields in their original order with read appended last,
        // because the stub re-serialises the parsed array.
        assertTrue(read("messages.json").contains("\"messageId\":\"m2\",\"type\":2,\"nickname\":\"小红\",\"time\":\"12-02\",\"content\":\"说得好\",\"commentId\":\"cm2\",\"sourceNickname\":\"我\",\"sourceContent\":\"省钱\",\"topicId\":\"t2\",\"read\":true"));
        // The reply box is found as the view with empty text; its hint is expected to name m2's
        // sender.
        TextView input = withText(activity.getWindow().getDecorView(), "");
        assertEquals("回复 小红", input.getHint().toString());
        // An empty reply must stop before any request. The stub creates replies.json only for
        // non-empty content, so the file must still be missing.
        withText(activity.getWindow().getDecorView(), "发送").performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder.getRoot(), "replies.json").exists());
        input.setText("谢谢");
        withText(activity.getWindow().getDecorView(), "发送").performClick();
        await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stub stores each reply's query parameters as one JSON object, so the pattern expects
        // commentId before content. The file text is the failure message.
        assertTrue(read("replies.json"), read("replies.json").matches(".*\"commentId\":\"cm2\",.*\"content\":\"谢谢\".*"));

        // the two rows bound to each other's message, as when scrolling recycles them
        RelateMeAdapter adapter = (RelateMeAdapter) list.getAdapter();
        // Swapping the two rows' messages checks that binding resets state. The row that showed
        // read m2 now shows m1 and must use text_content again, and the row that had m1's loaded
        // avatar now shows m2, which has no headUrl.
        adapter.bindViewHolder((CommonViewHolder) list.getChildViewHolder(row), 0);
        adapter.bindViewHolder((CommonViewHolder) list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals(activity.getColor(R.color.text_content), content.getCurrentTextColor());
        assertEquals("BitmapDrawable", avatar.getDrawable().getClass().getSimpleName());

        // After the swap this row shows m1, so its source opens topic t1, not t2.
        row.findViewById(R.id.tv_source_msg).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals("t1", RecycleBinScreenTest.open(TopicCommentActivity.class, topic).getIntent().getStringExtra("topicId"));
        // Opening the topic is expected to mark m1 read on the server, asynchronously.
        await(() -> read("messages.json").contains("\"topicId\":\"t1\",\"read\":true"));
    }

    /**
     * UTF-8 on both sides, matching the stub, because the JSON holds Chinese text.
     */
    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }
}
