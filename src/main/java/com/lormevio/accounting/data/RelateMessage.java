/*
 * Carries one related message for display: who acted (head url, nickname), when, what they wrote,
 * and the comment, topic and source it refers to. Only the read flag can be changed through a
 * method; the other fields have getters alone and no constructor sets them, so they stay null or 0
 * unless filled from outside these methods.
 */
package com.lormevio.accounting.data;

/** A message related to the user: a praise (type 1) or a reply (type 2) to the user's comment. */
public class RelateMessage {
    private String messageId;
    /**
     * Not checked against any range; a value other than 1 or 2 is stored as is.
     */
    private int type;
    private String headUrl;
    private String nickname;
    private String time;
    private String content;
    private String commentId;
    private String informationHead;
    private String sourceNickname;
    private String sourceContent;
    private String topicId;
    private boolean read;

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getInformationHead() {
        return informationHead;
    }

    public String getSourceNickname() {
        return sourceNickname;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public String getTopicId() {
        return topicId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
