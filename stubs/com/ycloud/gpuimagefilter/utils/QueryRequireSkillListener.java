// Stand-in for the YY video SDK (not served): hears which device skills an effect needs.
package com.ycloud.gpuimagefilter.utils;

public interface QueryRequireSkillListener {
    void requireSkillCallback(int skills);
}
