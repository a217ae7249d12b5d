package com.duowan.bi.tool;

/**
 * A chosen option's preview has loaded: from now on a tap on the preview opens that picture.
 */
class PreviewChoseTask implements Runnable {
    final PreviewChoseControllerListener listener;

    PreviewChoseTask(PreviewChoseControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.chose != null) {
            listener.fragment.previewUrl = listener.chose.img;
        }
    }
}
