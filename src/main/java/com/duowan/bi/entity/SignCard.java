package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A card of the daily sign-in page with its entries.
 */
public class SignCard implements Serializable {
    public ArrayList<SignCardItem> sSignInList;
}
