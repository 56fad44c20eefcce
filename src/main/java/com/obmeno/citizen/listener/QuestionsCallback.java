/*
 * A single hand-off from the form fragment to its host; nothing is returned to the form.
 */
package com.obmeno.citizen.listener;

import com.obmeno.citizen.model.SwachhQuestions;

import java.util.List;

/**
 * Implemented by the host of SwachhFormFragment, which hands over the answered questions.
 */
public interface QuestionsCallback {
    void onQuestionsLoaded(List<SwachhQuestions> questions);
}
