/*
 * Presents a survey of SwachhQuestions read from the local database and collects the answers
 * before handing them to the host. The adapter reports each pick through onAnswerSelected, which
 * writes the shown answer and the sent answer into the matching question object. The submit button
 * checks that every question has an answer, then passes the whole list to the host's
 * QuestionsCallback. The host must implement that callback, since onAttach throws otherwise.
 */
package com.obmeno.citizen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.SurveyQuestionAdapter;
import com.obmeno.citizen.listener.QuestionsCallback;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SwachhFormFragment extends Fragment implements View.OnClickListener, SurveyQuestionAdapter.OnAnswerSelectedListener {
    private RecyclerView recyclerView;
    private Button submitButton;
    private List<SwachhQuestions> questions = new ArrayList<>();
    public View rootView;
    private SurveyQuestionAdapter adapter;
    private QuestionsCallback listener;
    private TypefaceTextView participateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_swachh_question_form,
                container, false);

        initViews();

        return rootView;
    }

    private void initViews() {
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        participateText = (TypefaceTextView) rootView.findViewById(R.id.tv_participatetext);
        participateText.setVisibility("Sanand".equalsIgnoreCase("Indore") ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        try {
            // If the query throws, questions stays the empty list and no adapter is set, so a
            // later submit passes the check and sends nothing.
            questions = UMApp.getInstance().getDbHelper().getAll(SwachhQuestions.class);
            adapter = new SurveyQuestionAdapter(questions, getActivity());
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also hidden for these two app names, compared exactly against app_name.
        if (getString(R.string.app_name).equals("Ghaziabad 311") || getString(R.string.app_name).equals("Indore 311")) {
            participateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnSubmit:
                submitAnswers();
                break;

            default:
                break;
        }
    }

    private void submitAnswers() {
        // Every question must be answered before submitting
        for (int i = 0; i < questions.size(); i++) {
            // The first question with an empty final answer shows the alert and stops the submit;
            // with three questions and the second unanswered, the loop halts at index 1.
            if (questions.get(i).getFinalanswer().isEmpty()) {
                DialogUtils.showMessage(UMApp.getInstance().getString(R.string.alert_submit_swachhfeedback), getActivity());
                return;
            }
        }
        // The host receives the same question objects, now carrying the answers written by
        // onAnswerSelected.
        if (listener != null && !questions.isEmpty()) {
            listener.onQuestionsLoaded(questions);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuestionsCallback) {
            // Taken from the context directly, so the host activity itself must implement
            // QuestionsCallback.
            listener = (QuestionsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAnswerSelected(int position, String answer, String sendAnswer) {
        // The position indexes the list the adapter was built with. The shown answer is what
        // submit checks, and the sent answer travels with it to the host.
        SwachhQuestions question = questions.get(position);
        question.setFinalanswer(answer);
        question.setFinalsendanswer(sendAnswer);
        questions.set(position, question);
    }
}
