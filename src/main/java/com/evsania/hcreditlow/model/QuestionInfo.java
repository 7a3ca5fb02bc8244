/*
 * Serializable question with an order number, code, text, int type and a list of Answer objects;
 * answerList is null until set.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;
import java.util.List;

public class QuestionInfo implements Serializable {

    public int orderno;
    public String bocquestioncode;
    public String questioncontent;
    public int questiontype;
    public List<Answer> answerList;
}
