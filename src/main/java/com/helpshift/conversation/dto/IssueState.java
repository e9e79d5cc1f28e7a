/*
 * Issue lifecycle; only NEW and RESOLUTION_REQUESTED count as active.
 */
package com.helpshift.conversation.dto;

public enum IssueState {
    NEW, RESOLUTION_REQUESTED, RESOLUTION_ACCEPTED, COMPLETED_ISSUE_CREATED
}
