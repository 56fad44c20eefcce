/*
 * Survey question that Gson parses and ORMLite stores under its _id, while also carrying the
 * user's current pick for the screen. Each answer list is written whole into a single column, and
 * the on-screen pick lives only in memory.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A Swachh survey question with its answer texts and, position for position, the values to send.
 * checkedId, finalanswer and finalsendanswer hold the user's pick on screen.
 */
@DatabaseTable(tableName = "swachh_questions")
public class SwachhQuestions {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String _id;
    @SerializedName("title") @DatabaseField(columnName = "title") private String title;
    /**
     * DataType.SERIALIZABLE writes the whole list as one serialized value, so it cannot be queried
     * by entry; the initial empty list remains when the reply has no answers key.
     */
    @SerializedName("answers") @DatabaseField(columnName = "answers", dataType = DataType.SERIALIZABLE) private ArrayList<String> answer = new ArrayList<>();
    /**
     * Entry i is the value to send for the answer text at index i of answer, so both lists must
     * keep the same order and length.
     */
    @SerializedName("send_answers") @DatabaseField(columnName = "send_answers", dataType = DataType.SERIALIZABLE) private ArrayList<String> send_answers = new ArrayList<>();
    private int checkedId;
    private String finalanswer = "";
    private String finalsendanswer = "";

    public String get_id() { return _id; }
    public String getTitle() { return title; }
    public ArrayList<String> getAnswer() { return answer; }
    public ArrayList<String> getSend_answers() { return send_answers; }
    public int getCheckedId() { return checkedId; }
    public void setCheckedId(int checkedId) { this.checkedId = checkedId; }
    public String getFinalanswer() { return finalanswer; }
    public void setFinalanswer(String finalanswer) { this.finalanswer = finalanswer; }
    public void setFinalsendanswer(String finalsendanswer) { this.finalsendanswer = finalsendanswer; }
}
