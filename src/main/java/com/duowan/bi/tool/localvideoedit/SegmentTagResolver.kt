/*
 * Builds the set of tag strings a template input needs from its type and flags, plus "venus" when
 * the template JSON file declares face-detect keys. A null template yields an empty set.
 */
@file:JvmName("SegmentTagResolver")

package com.duowan.bi.tool.localvideoedit

import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import org.json.JSONObject

fun resolveSegmentTags(template: InputBean?, templatePath: String?): HashSet<String> {
    val segmentTypeSet: HashSet<String> = HashSet()

    template?.let {
        if ("segmentimage".equals(it.type)) {
            segmentTypeSet.add("segment")
        } else if ("headsegmentimage".equals(it.type)) {
            segmentTypeSet.add("head")
        }
        if (!it.hair.isNullOrEmpty()) segmentTypeSet.add("hair")
        if (!it.clothes.isNullOrEmpty()) segmentTypeSet.add("clothes")
        if (!it.sky.isNullOrEmpty()) segmentTypeSet.add("sky")
        if (it.needSegmentMask) segmentTypeSet.add("segment")
        if (it.needFace) segmentTypeSet.add("venus")

        // Unreadable files or invalid JSON are printed and ignored, keeping the tags gathered from
        // the bean; the set merges repeats, so "segment" from both type and needSegmentMask
        // appears once.
        if (!templatePath.isNullOrEmpty()) {
            try {
                val json = JSONObject(File(templatePath).readText())
                if (json.has("faceDetectFile") || json.has("faceDetectFiles")) {
                    segmentTypeSet.add("venus")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    return segmentTypeSet
}
