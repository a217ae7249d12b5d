package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The editable part of a template as uiinfo.conf gives it; nothing reads its content here.
 */
@Keep
public class EditableTemplate implements Serializable {
}
