/*
 * Supplies a new EncoderProcessor each time its single method is called.
 */
package com.yy.flowimage.videocompose.export;

import com.yy.flowimage.widget.EncoderProcessor;

public interface EncoderProcessorFactory {

    /**
     * 创建 EncoderProcessor
     */
    EncoderProcessor newEncoderProcessor();

}
