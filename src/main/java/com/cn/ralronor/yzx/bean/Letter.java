package com.cn.ralronor.yzx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One index letter of the surname list: the letter, the list position of its header row and the
 * rows filed under it.
 */
public class Letter {

    private String letter;
    private int num;
    private List<JSONObject> data = new ArrayList<JSONObject>();

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * The rows of this letter; the list itself, to be filled and cleared in place.
     */
    public List<JSONObject> getData() {
        return data;
    }
}
