/*
 * Turns an applied effect into a flat row of plain fields that a draft can store, and turns the
 * row back into a session. fromSession copies the session's ids, its stretch, its game result and
 * the parts of its effect item that are needed to show and reapply it. toSession builds a fresh
 * session and a fresh item from those fields. Equality and the hash use only the session id and
 * the icon id.
 */
package com.bi.minivideo.main.camera.edit.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * An applied effect as kept in a draft (EditPrivate.mAddedEffects), so that it can be shown and
 * applied again when the draft is opened. Two entries are equal when they stand for the same
 * session of the same panel.
 */
@Entity
public class RecoverEffectSession {
    /**
     * This is the stored row's id, and it plays no part in equals or hashCode.
     */
    @Id
    public long id;
    public int mEffectSessionId;
    public int mIconId;
    public int mTabIndex;
    public int mStartPoint;
    public int mEndPoint;
    public int mEffectApplyId;
    public int mParamId;
    public int mAudioId;
    public int mEffectInfoId;
    public String mEffectName;
    public int mCategoryId;
    public String effectPath;
    public String signIconPath;
    public int signColor;
    public String exclusiveTag;
    /**
     * The game result of the effect, when it is a game.
     */
    public String resultJson;

    public static RecoverEffectSession fromSession(EffectSession session) {
        RecoverEffectSession recover = new RecoverEffectSession();
        recover.mEffectSessionId = session.sessionId;
        recover.mIconId = session.iconId;
        recover.mTabIndex = session.tabIndex;
        recover.mStartPoint = session.startPoint;
        recover.mEndPoint = session.endPoint;
        recover.mEffectApplyId = session.effectId;
        recover.mParamId = session.paramId;
        recover.mAudioId = session.audioId;
        recover.resultJson = session.resultJson;
        // When the session has no item, the category, path, mark, tag, info id and name keep 0 or
        // null.
        LocalEffectItem item = session.item;
        if (item != null) {
            recover.mCategoryId = item.categoryId;
            recover.effectPath = item.effectPath;
            recover.signIconPath = item.signIconPath;
            recover.signColor = item.signColor;
            recover.exclusiveTag = item.exclusiveTag;
            if (item.info != null) {
                recover.mEffectInfoId = item.info.id;
                recover.mEffectName = item.info.name;
            }
        }
        return recover;
    }

    public EffectSession toSession() {
        EffectSession session = new EffectSession();
        session.sessionId = mEffectSessionId;
        session.iconId = mIconId;
        session.tabIndex = mTabIndex;
        session.startPoint = mStartPoint;
        session.endPoint = mEndPoint;
        session.effectId = mEffectApplyId;
        session.paramId = mParamId;
        session.audioId = mAudioId;
        session.resultJson = resultJson;
        // The rebuilt item carries only the fields saved here, so its download state, sound flag,
        // limits and other fields keep their defaults. Its exclusiveTag takes the saved value,
        // which is null when the session had no item.
        LocalEffectItem item = new LocalEffectItem();
        item.categoryId = mCategoryId;
        item.effectPath = effectPath;
        item.signIconPath = signIconPath;
        item.signColor = signColor;
        item.exclusiveTag = exclusiveTag;
        item.info = new EffectItem();
        item.info.id = mEffectInfoId;
        item.info.name = mEffectName;
        session.item = item;
        return session;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecoverEffectSession)) {
            return false;
        }
        RecoverEffectSession other = (RecoverEffectSession) o;
        // Only the session id and the icon id are compared, so two entries for the same session of
        // the same panel are equal even when their stretch or effect differ.
        return mEffectSessionId == other.mEffectSessionId && mIconId == other.mIconId;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals: session 3 with icon 5 gives 31*3+5 = 98.
        return 31 * mEffectSessionId + mIconId;
    }
}
