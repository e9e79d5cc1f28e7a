/*
 * Callbacks a screen implements so the view model can show messages, footer, input, loading,
 * errors and typing.
 */
package com.helpshift.conversation.activeconversation;

import com.helpshift.conversation.activeconversation.message.ConversationFooterState;

public interface ConversationView {
    void showMessages();

    void notifyItemRemoved(int position, int count);

    void setFooterVisible(boolean visible);

    void setFooterState(ConversationFooterState state);

    void resetInput();

    void showValidationError(String message);

    void showLoading();

    void hideLoading();

    /** 0: the pre-issue failed, 1: no network, 2: no reply yet (retry). */
    void showError(int error);

    /**
     * Undoes showError; ConversationViewModel.resetState posts it to the UI queue.
     */
    void hideError();

    void showTyping();
}
