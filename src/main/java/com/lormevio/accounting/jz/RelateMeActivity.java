/*
 * Fetches the messages related to the current user from the server on an io thread and fills the
 * list on the main thread; a load error is logged and shown in a toast. A ReplyCommentEvent from
 * the bus opens the reply box for one comment, and the send button posts the trimmed text for it.
 * replyCommentId is the state that links that event to sendReply.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lormevio.accounting.adapter.RelateMeAdapter;
import com.lormevio.accounting.data.RelateMessage;
import com.lormevio.accounting.event.ReplyCommentEvent;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import io.reactivex.functions.Consumer;

/** The messages related to the user; a reply is written in the box below the list. */
public class RelateMeActivity extends Activity {
    private final AppLogger logger = new AppLogger();
    private LinearLayout replyBox;
    private EditText replyText;
    /**
     * Set by onReply; sendReply targets whichever comment was picked last, and the field stays
     * null until an event arrives.
     */
    private String replyCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        final RelateMeAdapter adapter = new RelateMeAdapter(this);
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take the leftover space, which keeps the reply box
        // at the bottom.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        replyBox = new LinearLayout(this);
        // Hidden until onReply shows it; a successful send hides it again.
        replyBox.setVisibility(View.GONE);
        replyText = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        // Width 0 with weight 1 lets the text field fill the row beside the send button.
        replyBox.addView(replyText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        replyBox.addView(send);
        root.addView(replyBox);
        setContentView(root);
        // Registered before the request starts, so a reply event can arrive while messages load;
        // onDestroy unregisters it.
        JZApp.getEBus().register(this);
        JZApp.getJzNetApi().getRelateMessages(JZApp.getCurrentUser().getUserId())
                .compose(JZApp.<NetResponse<List<RelateMessage>>>workerSIOThreadChange())
                .subscribe(new Consumer<NetResponse<List<RelateMessage>>>() {
                    @Override
                    public void accept(NetResponse<List<RelateMessage>> response) throws Exception {
                        // A response that is not a success is dropped without a message; only a
                        // thrown error shows the failure toast.
                        if (response.isSuccess()) {
                            adapter.setItems(response.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("load relate messages failed!", throwable);
                        ToastUtil.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        JZApp.getEBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onReply(ReplyCommentEvent event) {
        replyCommentId = event.commentId;
        // Clears any earlier draft, since the box now targets a different comment.
        replyText.setText("");
        replyText.setHint("回复 " + event.nickname);
        replyBox.setVisibility(View.VISIBLE);
    }

    private void sendReply() {
        String content = replyText.getText().toString().trim();
        // Text made only of spaces trims to empty and is refused before any network call.
        if (content.isEmpty()) {
            ToastUtil.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        JZApp.getJzNetApi().replyComment(JZApp.getCurrentUser().getUserId(), replyCommentId, content)
                .compose(JZApp.<NetResponse>workerSIOThreadChange())
                .subscribe(new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse response) throws Exception {
                        // On a server refusal the toast shows the server's desc and the box stays
                        // open with the text, so the user can send again.
                        ToastUtil.makeText(getApplicationContext(), response.isSuccess() ? "回复成功" : response.getDesc(), Toast.LENGTH_SHORT).show();
                        if (response.isSuccess()) {
                            replyBox.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("reply failed!", throwable);
                        ToastUtil.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
