/*
 * Unlike the other callbacks it does not extend BaseCallback; its error method also receives the
 * message.
 */
package com.meiqia.core.callback;

import com.meiqia.core.model.Message;

/**
 *  发送消息的回调
 */
public interface MessageSendCallback {

    void onSent(final Message message, final int sendStatus);

    void onSentError(final Message message, final int errorCode, final String errorMessage);

}
