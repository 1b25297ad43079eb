/*
 * Chat result callback giving an agent, conversation id and message list, or a failure.
 */
package com.meiqia.core.callback;

import com.meiqia.core.model.Agent;
import com.meiqia.core.model.Message;

import java.util.List;

public interface ChatCallback extends BaseCallback {

    void onResult(Agent agentByAgentId, String conversationId, List<Message> list);
}
