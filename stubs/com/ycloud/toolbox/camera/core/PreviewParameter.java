// Stand-in for the YY video SDK (not served): the camera's preview settings.
package com.ycloud.toolbox.camera.core;

public class PreviewParameter {
}
