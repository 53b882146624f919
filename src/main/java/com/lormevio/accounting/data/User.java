/*
 * Immutable holder of one user id, set once in the constructor.
 */
package com.lormevio.accounting.data;

public class User {
    private final String userId;

    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
