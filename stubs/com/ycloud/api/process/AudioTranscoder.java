// Stand-in for the YY video SDK (not served): an audio transcoder; callers only make one.
package com.ycloud.api.process;

public class AudioTranscoder {
}
