package com.duowan.bi.entity;

import java.io.Serializable;

public class SignCard implements Serializable {
    public String title;
    public String content;
    public String img;
    public String url;
}
