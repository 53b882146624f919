/*
 * Binds rows of praise and reply messages: it loads two avatars, shows the praise or reply content
 * and the quoted source message, and greys the text once the message is read. Tapping reply posts
 * a ReplyCommentEvent, and tapping the source opens the topic's comment screen; both ask the
 * server to mark the message read. A successful mark updates the item, refreshes only that row
 * with PAYLOAD_READ_SUCCESS so bindPayload recolours the text without a full rebind, and posts
 * MessageReadEvent.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RelateMessage;
import com.lormevio.accounting.event.MessageReadEvent;
import com.lormevio.accounting.event.ReplyCommentEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.TopicCommentActivity;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;
import com.lormevio.accounting.utils.PicassoTransforms;
import com.lormevio.accounting.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 与我相关
 */
public class RelateMeAdapter extends BaseRecyclerAdapter<RelateMessage> {
    /**
     * Values of RelateMessage.getType. Type 1 shows the praise icon and fixed text with no reply
     * button; type 2 shows the reply text and the reply button.
     */
    public static final int TYPE_PRAISE = 1;
    public static final int TYPE_REPLY = 2;
    /**
     * Passed to notifyItemChanged so that bindPayload, rather than bindItem, handles the change;
     * bindPayload compares against this exact string.
     */
    public static final String PAYLOAD_READ_SUCCESS = "PARAM_READ_SUCCESS";

    public RelateMeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(CommonViewHolder holder, final RelateMessage item, final int position) {
        ImageView iv_head = holder.findView(R.id.iv_head);
        // An empty URL cancels the row's earlier load and shows the placeholder.
        if (StringUtil.isNotEmpty(item.getHeadUrl())) {
            Picasso.with(context).load(item.getHeadUrl()).placeholder(R.drawable.ic_touxiang).transform(new PicassoTransforms.AvatarTransform()).into(iv_head);
        } else {
            Picasso.with(context).cancelRequest(iv_head);
            iv_head.setImageResource(R.drawable.ic_touxiang);
        }
        // Follows the same pattern as the avatar but without the avatar transform.
        ImageView iv_informationHead = holder.findView(R.id.iv_informationHead);
        if (StringUtil.isNotEmpty(item.getInformationHead())) {
            Picasso.with(context).load(item.getInformationHead()).placeholder(R.drawable.ic_touxiang).into(iv_informationHead);
        } else {
            Picasso.with(context).cancelRequest(iv_informationHead);
            iv_informationHead.setImageResource(R.drawable.ic_touxiang);
        }
        holder.setText(R.id.tv_nickname, item.getNickname());
        holder.setText(R.id.tv_time, item.getTime());

        final TextView tv_content = holder.findView(R.id.tv_content);
        final TextView tv_reply = holder.findView(R.id.tv_reply);
        // The listener is set on every bind, so a recycled row never keeps a listener for an
        // earlier message.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZApp.getEBus().post(new ReplyCommentEvent(item.getNickname(), item.getCommentId()));
                // The reply event is posted before the read request, so the reply starts whether
                // or not marking succeeds. A failed response leaves the item unread and its
                // colours unchanged.
                JZApp.getJzNetApi()
                        .setMessageRead(item.getMessageId())
                        .compose(JZApp.workerSIOThreadChange())
                        .subscribe(new Consumer<NetResponse>() {
                            @Override
                            public void accept(NetResponse result) throws Exception {
                                if (result.isSuccess()) {
                                    item.setRead(true);
                                    notifyItemChanged(position, PAYLOAD_READ_SUCCESS);
                                    JZApp.getEBus().post(new MessageReadEvent());
                                }
                            }
                        });
            }
        });
        // A type other than 1 or 2 changes neither the praise icon, the reply button nor the
        // content text.
        switch (item.getType()) {
            case TYPE_PRAISE:
                holder.findView(R.id.iv_praise).setVisibility(View.VISIBLE);
                tv_reply.setVisibility(View.GONE);
                tv_content.setText("赞了我");
                break;
            case TYPE_REPLY:
                holder.findView(R.id.iv_praise).setVisibility(View.GONE);
                tv_reply.setVisibility(View.VISIBLE);
                tv_content.setText(item.getContent());
                break;
        }
        final TextView tv_source_msg = holder.findView(R.id.tv_source_msg);
        tv_source_msg.setText(item.getSourceNickname() + " : " + item.getSourceContent());
        tv_source_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the reply button, this opens the topic screen at once, without waiting
                // for the read request to finish.
                JZApp.getJzNetApi()
                        .setMessageRead(item.getMessageId())
                        .compose(JZApp.workerSIOThreadChange())
                        .subscribe(new Consumer<NetResponse>() {
                            @Override
                            public void accept(NetResponse result) throws Exception {
                                if (result.isSuccess()) {
                                    item.setRead(true);
                                    notifyItemChanged(position, PAYLOAD_READ_SUCCESS);
                                    JZApp.getEBus().post(new MessageReadEvent());
                                }
                            }
                        });
                Intent intent = TopicCommentActivity.getStartIntent(context, item.getTopicId());
                context.startActivity(intent);
            }
        });
        // Read rows use text_other for both texts, and unread rows use text_content and
        // text_source. This matches what bindPayload applies after a successful read.
        if (item.isRead()) {
            tv_content.setTextColor(ContextCompat.getColor(context, R.color.text_other));
            tv_source_msg.setTextColor(ContextCompat.getColor(context, R.color.text_other));
        } else {
            tv_content.setTextColor(ContextCompat.getColor(context, R.color.text_content));
            tv_source_msg.setTextColor(ContextCompat.getColor(context, R.color.text_source));
        }
    }

    /**
     * Only the first payload is examined. A PAYLOAD_READ_SUCCESS there switches both texts to the
     * read colour and leaves avatars, names and listeners as they were bound.
     */
    @Override
    public void bindPayload(CommonViewHolder holder, final RelateMessage item, final int position, List<Object> payloads) {
        final TextView tv_content = holder.findView(R.id.tv_content);
        final TextView tv_source_msg = holder.findView(R.id.tv_source_msg);
        if (payloads.get(0).equals(PAYLOAD_READ_SUCCESS)) {
            tv_content.setTextColor(ContextCompat.getColor(context, R.color.text_other));
            tv_source_msg.setTextColor(ContextCompat.getColor(context, R.color.text_other));
        }
    }

    /**
     * All rows share one layout whatever the view type.
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_relate_me;
    }
}
