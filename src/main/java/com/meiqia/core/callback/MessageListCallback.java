/*
 * Callback returning a list of Message objects on success, or failure through onFailure.
 */
package com.meiqia.core.callback;

import com.meiqia.core.model.Message;

import java.util.List;

public interface MessageListCallback extends BaseCallback {

    void onMessageList(List<Message> messageList);
}
