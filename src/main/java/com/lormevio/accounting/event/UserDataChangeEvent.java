/*
 * An immutable message naming the user whose data changed; the user is set once, at construction.
 */
package com.lormevio.accounting.event;

import com.lormevio.accounting.data.User;

/** The user's data changed, e.g. rows came back from the recycle bin. */
public class UserDataChangeEvent {
    public final User user;

    public UserDataChangeEvent(User user) {
        this.user = user;
    }
}
