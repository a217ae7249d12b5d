package com.duowan.bi.tool;

/**
 * A chosen option's preview has loaded: from now on a tap on the preview opens that picture.
 */
class PreviewImageLoadedTask implements Runnable {
    final PreviewImageListener listener;

    PreviewImageLoadedTask(PreviewImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.chose != null && listener.fragment.isAdded()) {
            listener.fragment.previewUrl = listener.chose.img;
        }
    }
}
