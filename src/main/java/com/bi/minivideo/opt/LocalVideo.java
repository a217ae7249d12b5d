package com.bi.minivideo.opt;

import android.text.TextUtils;

import java.util.List;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

/**
 * One draft video, stored in ObjectBox: where it stands (stage 32 recording, 49 exporting, with
 * its status) and its recording, editing and export settings.
 */
@Entity
public class LocalVideo {
    @Id
    public long id;
    /**
     * 32 while recording, 49 once exporting.
     */
    public int stage;
    /**
     * Within the stage: 0 started; for the export 1 cancelled, 2 failed, 3 done.
     */
    public int status;
    /**
     * 1 when made from the record page, 2 from imported clips.
     */
    public int from;
    /**
     * How the export was asked for: 3 with the upload dialog, 1 without.
     */
    public int ref;
    public int uploadWay;
    public long templateId;
    public boolean needSaveLocal;
    /**
     * Millionths of a degree, as decimal strings.
     */
    public String locationLatitude;
    public String locationLongitude;
    /**
     * Face effects and magic music used, "#"-joined.
     */
    public String hasFaceList;
    public String hasMusicMagic;
    public String extraEffectInfo;
    public long createTime;
    /**
     * When the publish last changed; the id the server gave the published video.
     */
    public long modify;
    public long resId;

    public ToOne<RecordPrivate> record = new ToOne<>(this, LocalVideo_.record);
    public ToOne<EditPrivate> edit = new ToOne<>(this, LocalVideo_.edit);
    public ToOne<ExposePrivate> expose = new ToOne<>(this, LocalVideo_.expose);

    /**
     * Set by ObjectBox; the relations need it.
     */
    transient BoxStore __boxStore;

    /**
     * What effects the video uses, for the export statistics.
     */
    public void setEffectInfo(List<String> hasFaceList, List<String> hasMusicMagic, String extraEffectInfo) {
        this.hasFaceList = TextUtils.join("#", hasFaceList);
        this.hasMusicMagic = TextUtils.join("#", hasMusicMagic);
        this.extraEffectInfo = extraEffectInfo;
    }
}
