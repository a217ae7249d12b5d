package com.bi.minivideo.opt;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

/**
 * The editing settings of a draft: music and volumes, filter, effects and stickers.
 */
@Entity
public class EditPrivate {
    @Id
    public long id;
    public String owner;
    /**
     * 1 when the draft came from the record page.
     */
    public int source;
    public String musicPath;
    public long musicId;
    public String musicName;
    public String artistName;
    public String beatConfigPath;
    public int mLocalMusic;
    public int mMusicStartTime;
    public int mMusicSource;
    public String mBackMusicPath;
    /**
     * Volume of the recorded sound and of the music, 0..1.
     */
    public float mVideoRate = 1f;
    public float mMusicRate = 1f;
    public String mMagicAudioPath;
    public int mMagicAudioStartTime;
    /**
     * JSON list of MagicAudio.
     */
    public String mMagicAudioPathList;
    public boolean mHasGameExpression;
    /**
     * The filter configuration of the edit session.
     */
    public String filter;
    public String effectName;
    public int mEditFilterId;
    public float filterIntensity;
    public String mEffectConfigJson;
    public String magicSound;
    public int watermark;
    /**
     * JSON of the placed stickers.
     */
    public String stickers;
    public int sessionIdCounter;

    public ToMany<RecoverEffectSession> mAddedEffects = new ToMany<>(this, EditPrivate_.mAddedEffects);

    /**
     * Set by ObjectBox; the relations need it.
     */
    transient BoxStore __boxStore;
}
