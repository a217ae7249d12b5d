// Stand-in for the YY video SDK (not served): hears when the face-mesh avatar starts to render (never, as nothing renders here).
package com.ycloud.api.process;

public interface IFaceMeshAvatarListener {
    void onRenderStart();
}
