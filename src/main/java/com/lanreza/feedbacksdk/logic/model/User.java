/*
 * An immutable Serializable value, built only through Builder. FeedbackActivity reads it back from
 * the intent extra and sends each field as a form value.
 */
package com.lanreza.feedbacksdk.logic.model;

import java.io.Serializable;

/**
 * The player who gives feedback: merchant id, user id, nick name and language, sent with the text.
 */
public final class User implements Serializable {

    public final String mid;
    public final String uid;
    public final String nickName;
    public final String language;

    /**
     * Null fields are allowed; FeedbackActivity sends them as empty values.
     */
    private User(Builder builder) {
        mid = builder.mid;
        uid = builder.uid;
        nickName = builder.nickName;
        language = builder.language;
    }

    public static final class Builder {
        private final String mid;
        private final String uid;
        private final String nickName;
        private final String language;

        public Builder(String mid, String uid, String nickName, String language) {
            this.mid = mid;
            this.uid = uid;
            this.nickName = nickName;
            this.language = language;
        }

        public User build() {
            return new User(this);
        }
    }
}
