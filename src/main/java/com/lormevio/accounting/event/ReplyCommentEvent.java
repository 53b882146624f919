/*
 * Carries the comment id that RelateMeActivity.onReply aims the next reply at, and the nickname it
 * shows in the hint.
 */
package com.lormevio.accounting.event;

/** The user wants to reply to a comment. */
public class ReplyCommentEvent {
    public final String nickname;
    public final String commentId;

    public ReplyCommentEvent(String nickname, String commentId) {
        this.nickname = nickname;
        this.commentId = commentId;
    }
}
