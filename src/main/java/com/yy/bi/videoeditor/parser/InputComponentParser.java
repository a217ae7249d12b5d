/*
 * Turns a list of InputBean descriptions into input UI components, one for each bean whose type is
 * recognized. For each bean it picks a component class by type, builds a chain of handlers with
 * setNext, attaches that chain as the component's task, then sets the resource path, listener,
 * bean, fragment, extras and media picker. Unrecognized types are logged, reported and skipped, so
 * the returned list can be shorter than the input, and its positions need not match the input
 * indices. The Fragment and Context given to the constructor are reused for every component.
 */
package com.yy.bi.videoeditor.parser;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.bean.PresetInputData;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.component.InputFrameComponent;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.component.InputLyricStringComponent;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.component.InputMusicComponent;
import com.yy.bi.videoeditor.component.InputOpenCameraComponent;
import com.yy.bi.videoeditor.component.InputSegmentImageComponent;
import com.yy.bi.videoeditor.component.InputSmartVideoComponent;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.component.InputVideoExComponent;
import com.yy.bi.videoeditor.component.OnHandleListener;
import com.yy.bi.videoeditor.component.InputComponentHandler;
import com.yy.bi.videoeditor.component.InputEffectHandler;
import com.yy.bi.videoeditor.component.InputFrameHandler;
import com.yy.bi.videoeditor.component.InputImageHandler;
import com.yy.bi.videoeditor.component.InputLyricStringHandler;
import com.yy.bi.videoeditor.component.InputMultiImageHandler;
import com.yy.bi.videoeditor.component.InputMultiVideoHandler;
import com.yy.bi.videoeditor.component.InputMusicHandler;
import com.yy.bi.videoeditor.component.InputOpenCameraHandler;
import com.yy.bi.videoeditor.component.InputServerHandler;
import com.yy.bi.videoeditor.component.InputServerImageHandler;
import com.yy.bi.videoeditor.component.InputSmartVideoHandler;
import com.yy.bi.videoeditor.component.InputStringHandler;
import com.yy.bi.videoeditor.component.InputTtsHandler;
import com.yy.bi.videoeditor.component.InputVideoExHandler;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.athena.klog.api.KLog;

public class InputComponentParser {

    private Fragment fragment;
    private Context context;

    public InputComponentParser(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }


    public List<BaseInputComponent<?>> createInputComponents(@NonNull List<InputBean> inputList, @NonNull ViewGroup binding, @NonNull IMediaPicker mediaPicker, @NonNull String inputResourcePath, @NonNull OnHandleListener handleListener, Map<String, Object> initParams, PresetInputData presetInputData) {
        List<BaseInputComponent<?>> inputComponentList = new ArrayList<>();
        // The loop index, not the output position, is passed as each component's index, so a
        // skipped bean leaves a gap in the numbering.
        for (int i = 0; i < inputList.size(); i++) {
            InputBean inputBean = inputList.get(i);
            BaseInputComponent<?> baseInputComponent = createInputComponentByType(inputBean.type, binding, inputResourcePath, i);
            // Null means an unsupported type, which createInputComponentByType has already logged
            // and reported.
            if (baseInputComponent == null) {
                KLog.info("InputUIParser", "parse input == null");
                continue;
            }

            //有预设数据时，只给第一个组件赋初值
            if (i == 0 && presetInputData != null) {
                // Only the bean at index 0 can get preset data, so if that bean's type is
                // unsupported the preset is never used; it is applied before setInputBean and the
                // other setters below.
                bindPreloadInputComponentData(baseInputComponent, presetInputData);
            }

            // Every component gets the same resource path, listener, fragment, extras map and
            // picker.
            baseInputComponent.setInputResourcePath(inputResourcePath);
            baseInputComponent.setListener(handleListener);
            baseInputComponent.setInputBean(inputBean);
            baseInputComponent.setFragment(fragment);
            baseInputComponent.setExtras(initParams);
            baseInputComponent.setMediaPicker(mediaPicker);
            inputComponentList.add(baseInputComponent);
        }
        return inputComponentList;
    }

    private void bindPreloadInputComponentData(BaseInputComponent<?> baseInputComponent, PresetInputData presetInputData) {
        // String, image and video components each receive the same presetInputData.data; any other
        // component class ignores the preset.
        if (baseInputComponent instanceof InputStringComponent) {
            ((InputStringComponent) baseInputComponent).setPresetData(presetInputData.data);
        } else if (baseInputComponent instanceof InputImageComponent) {
            ((InputImageComponent) baseInputComponent).setPresetData(presetInputData.data);
        } else if (baseInputComponent instanceof InputVideoExComponent) {
            ((InputVideoExComponent) baseInputComponent).setPresetData(presetInputData.data);
        }
    }

    private BaseInputComponent<?> createInputComponentByType(String inputComponentType, @NonNull ViewGroup binding, @NonNull String inputResourcePath, int index) {
        BaseInputComponent<?> baseInputComponent;
        KLog.info("InputUIParser", "createInputComponentByType type=%s, inputResourcePath=%s", inputComponentType, inputResourcePath);

        // Matching ignores case, so "Image" and "IMAGE" both match; a null type matches no branch
        // and ends in the unsupported case.
        if ("string".equalsIgnoreCase(inputComponentType)) {
            InputStringComponent inputStringComponent = new InputStringComponent(context, binding, index);
            InputComponentHandler<InputStringComponent> inputStringComponentHandler = new InputStringHandler(context, inputResourcePath);
            // The chain starts with InputStringHandler, and the TTS and server handlers are
            // attached through the chained setNext calls.
            inputStringComponentHandler.setNext(new InputTtsHandler(context, inputResourcePath)).setNext(new InputServerHandler(context, inputResourcePath));
            inputStringComponent.setTask(inputStringComponentHandler);
            baseInputComponent = inputStringComponent;

        } else if ("lyric".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputLyricStringComponent(context, binding, index);
            InputLyricStringHandler inputLyricStringHandler = new InputLyricStringHandler(context, inputResourcePath);
            // Lyrics have no TTS step: the lyric handler is followed directly by the server
            // handler.
            inputLyricStringHandler.setNext(new InputServerHandler(context, inputResourcePath));

            ((InputLyricStringComponent) baseInputComponent).setTask(inputLyricStringHandler);
        } else if ("image".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputImageComponent(context, binding, index);
            InputComponentHandler<InputImageComponent> inputImageComponentHandler = new InputImageHandler(context, inputResourcePath);
            // The image chain starts with InputImageHandler; the server image handler and the
            // server handler are attached through the chained setNext calls.
            inputImageComponentHandler.setNext(new InputServerImageHandler(context, inputResourcePath)).setNext(new InputServerHandler(context, inputResourcePath));

            ((InputImageComponent) baseInputComponent).setTask(inputImageComponentHandler);
        } else if ("segmentimage".equalsIgnoreCase(inputComponentType)
                || "headsegmentimage".equalsIgnoreCase(inputComponentType)
                || "catdogsegment".equalsIgnoreCase(inputComponentType)) {
            // Three segmentation types share one component and an image handler chain; the only
            // difference from plain images is setSkipMaskFile(true).
            baseInputComponent = new InputSegmentImageComponent(context, binding, index);
            // Declared as the concrete InputImageHandler so that setSkipMaskFile can be called on
            // it.
            InputImageHandler inputImageComponentHandler = new InputImageHandler(context, inputResourcePath);
            inputImageComponentHandler.setSkipMaskFile(true);
            inputImageComponentHandler.setNext(new InputServerImageHandler(context, inputResourcePath)).setNext(new InputServerHandler(context, inputResourcePath));

            ((InputSegmentImageComponent) baseInputComponent).setTask(inputImageComponentHandler);
        } else if ("multi_image".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputMultiImageComponent(context, binding, index);
            // multi_image is also the type that VideoEditOptions.setInputBeanList gives to merged
            // image groups.
            InputComponentHandler<InputMultiImageComponent> inputMultiImageComponentHandler = new InputMultiImageHandler(context, inputResourcePath);
            inputMultiImageComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputMultiImageComponent) baseInputComponent).setTask(inputMultiImageComponentHandler);
        } else if ("effect".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputEffectComponent(context, binding, index);
            // Effect inputs get a single handler with no server handler after it.
            InputEffectHandler inputEffectHandler = new InputEffectHandler(context, inputResourcePath);
            ((InputEffectComponent) baseInputComponent).setTask(inputEffectHandler);
        } else if ("video".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputVideoExComponent(context, binding, index);
            InputComponentHandler<InputVideoExComponent> inputVideoExComponentHandler = new InputVideoExHandler(context, inputResourcePath);
            inputVideoExComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputVideoExComponent) baseInputComponent).setTask(inputVideoExComponentHandler);
        } else if ("multi_video".equalsIgnoreCase(inputComponentType)) {
            // multi_video is the type setInputBeanList gives to merged video groups.
            baseInputComponent = new InputMultiVideoComponent(context, binding, index);
            InputComponentHandler<InputMultiVideoComponent> inputVideoExComponentHandler = new InputMultiVideoHandler(context, inputResourcePath);
            inputVideoExComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputMultiVideoComponent) baseInputComponent).setTask(inputVideoExComponentHandler);
        } else if ("music".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputMusicComponent(context, binding, index);
            InputComponentHandler<InputMusicComponent> inputMusicComponentHandler = new InputMusicHandler(context, inputResourcePath);
            inputMusicComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputMusicComponent) baseInputComponent).setTask(inputMusicComponentHandler);
        } else if ("open_camera".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputOpenCameraComponent(context, binding, index);
            InputComponentHandler<InputOpenCameraComponent> inputOpenCameraComponentHandler = new InputOpenCameraHandler(context, inputResourcePath);
            inputOpenCameraComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputOpenCameraComponent) baseInputComponent).setTask(inputOpenCameraComponentHandler);
        } else if ("smart_video".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputSmartVideoComponent(context, binding, index);
            InputComponentHandler<InputSmartVideoComponent> inputSmartVideoComponentHandler = new InputSmartVideoHandler(context, inputResourcePath);
            inputSmartVideoComponentHandler.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputSmartVideoComponent) baseInputComponent).setTask(inputSmartVideoComponentHandler);
        } else if ("sequence_frame".equalsIgnoreCase(inputComponentType)) {
            baseInputComponent = new InputFrameComponent(context, binding, index);
            InputComponentHandler<InputFrameComponent> frameComponent = new InputFrameHandler(context, inputResourcePath);
            frameComponent.setNext(new InputServerHandler(context, inputResourcePath));
            ((InputFrameComponent) baseInputComponent).setTask(frameComponent);
        } else {
            // An unknown type returns null so that createInputComponents skips it; the Exception
            // is built only to report the type and is not thrown.
            baseInputComponent = null;
            KLog.warn("InputUIParser", "createInputComponentByType: 不支持的类型" + inputComponentType);
            VeServices.getInstance().getReportSrv().logException(new Exception("createInputComponentByType: 不支持的类型" + inputComponentType));
        }
        return baseInputComponent;
    }
}
