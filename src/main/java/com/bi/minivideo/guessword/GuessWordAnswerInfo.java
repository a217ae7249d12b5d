/*
 * Holds one answer result for a guess-word resource: the user's answer, the correct count, the
 * rank and the correct index, with most numbers kept as strings.
 */
package com.bi.minivideo.guessword;

/**
 * 答题结果信息Model
 */
public class GuessWordAnswerInfo {
    /**
     * 资源ID
     */
    public long resId;
    /**
     * 答题填写答案
     */
    public String answer;
    public int correct;
    /**
     * 总共答对人数
     */
    public String totalCorrect;
    /**
     * 个人答题排名
     */
    public String rank;
    /**
     * 排名百分比
     */
    public String rankPercent;
    /**
     * 正确索引
     */
    public String correctIndex;

    public String url;

    /**
     * Starts the text fields at "" or "0" so they are never null before they are filled; url stays
     * null.
     */
    public GuessWordAnswerInfo() {
        answer = "";
        totalCorrect = "0";
        rank = "0";
        rankPercent = "0";
        correctIndex = "0";
    }
    @Override
    public String toString() {
        // The labels carry an m prefix that the field names do not have.
        return "GuessWordAnswerInfo{" +
                "mResId=" + resId +
                ", mAnswer=" + answer +
                ", mCorrect=" + correct +
                ", mTotalCorrect=" + totalCorrect +
                ", mRank=" + rank +
                ", mRankPercent=" + rankPercent +
                ", mCorrectIndex=" + correctIndex +
                ", mUrl=" + url +
                '}';
    }
}
