/*
 * Shows survey questions in a RecyclerView, one row per question, with a radio group of answers
 * built fresh on every bind. Each answer button's id is its index plus one. Its tag holds the
 * value to send, taken from the question's send-answer list when that list is non-empty and from
 * the answer text otherwise. Choosing an answer reports the position, the shown text and the tag
 * to the listener, and stores the button id on the question so the choice is restored when the row
 * is bound again.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.sanand.R;

import java.util.List;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.SurveyViewHolder> {
    private List<SwachhQuestions> questions;
    private OnAnswerSelectedListener listener;
    private Context context;

    public SurveyQuestionAdapter(List<SwachhQuestions> response ,Context context) {
        this.questions = response;
        this.context=context;
    }

    public void setListener(SurveyQuestionAdapter.OnAnswerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SurveyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_swachhsurveskan, parent, false));
    }

    @Override
    public void onBindViewHolder(final SurveyViewHolder holder, final int position) {
        final SwachhQuestions question = questions.get(position);
        // Together with getItemViewType returning the position, this keeps each row's views from
        // being handed to another question, so the radio buttons built here stay with their own
        // question.
        holder.setIsRecyclable(false);
        holder.titleView.setText(question.getTitle());
        holder.answerGroup.removeAllViews();
        for (int i=0;i<question.getAnswer().size();i++){
            RadioButton rb = new RadioButton(context);
            // ids start at 1 so that a checked id of 0 means nothing is selected
            rb.setId(i+1);
            rb.setText(question.getAnswer().get(i));
            rb.setTag(question.getAnswer().get(i));
            // When send answers exist they replace the display text as the tag, matched by index,
            // so that list must be at least as long as the answer list.
            if (!question.getSend_answers().isEmpty())
            {
                rb.setTag(question.getSend_answers().get(i));
            }
            holder.answerGroup.addView(rb);
            // Restores the stored choice; findViewById only finds the button once it has been
            // added, so the stored id is checked after each addition, not only once before the
            // loop.
            if (question.getCheckedId()!=0)
            {
                RadioButton rb1 = (RadioButton) holder.answerGroup.findViewById(question.getCheckedId());
                if (rb1!=null)
                {
                    rb1.setChecked(true);
                }
            }
        }
        holder.answerGroup.setTag(position);
        // The listener is attached after the buttons are built, so restoring a stored choice on a
        // newly created holder does not report an answer.
        holder.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // The listener must be set through setListener before the user picks an answer,
                // and it is called before the checked id is stored.
                listener.onAnswerSelected(position, rb.getText().toString(),rb.getTag().toString());
                if (rb.isChecked())
                {
                    // Storing the button id, which is index plus one, lets the next bind re-check
                    // the same button; zero means no answer is chosen.
                    question.setCheckedId(rb.getId());
                }
                else {
                    question.setCheckedId(0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row is never reused for another position.
        return position;
    }

    public class SurveyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RadioGroup answerGroup;

        private SurveyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.radioAnswer);
        }
    }

    public interface OnAnswerSelectedListener {
        void onAnswerSelected(int position, String value, String send_answer);
    }
}
