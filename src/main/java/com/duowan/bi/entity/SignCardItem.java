package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * An entry of a sign-in card (the sign-in page shows them).
 */
public class SignCardItem implements Serializable {
}
