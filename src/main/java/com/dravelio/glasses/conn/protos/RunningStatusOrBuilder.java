/*
 * Read-only contract for a status snapshot made of fourteen optional boolean flags. Each flag has
 * a getter and a matching has-method, and the shared reflective and initialization accessors
 * complete the interface. A sender may report only some flags, so each flag needs its own presence
 * check.
 */
package com.dravelio.glasses.conn.protos;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface RunningStatusOrBuilder extends MessageOrBuilder {
    List findInitializationErrors();

    /**
     * Like every flag here, this returns the field default when the flag was never set. False does
     * not prove the activity is inactive unless hasAiDialogue is true.
     */
    boolean getAiDialogue();

    boolean getAiTranslate();

    boolean getAiVisual();

    @Override
    Map getAllFields();

    boolean getAudioRecording();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    boolean getFileDelete();

    boolean getFileSync();

    String getInitializationErrorString();

    boolean getJieliOta();

    boolean getLivingMode();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    boolean getSimuInterpretation();

    boolean getSlaveActive();

    boolean getSlaveOta();

    boolean getStaLive();

    boolean getTakePicture();

    @Override
    UnknownFieldSet getUnknownFields();

    boolean getVideoRecording();

    /**
     * Each has-method covers only its own flag. A snapshot reporting one flag leaves the other
     * thirteen unset.
     */
    boolean hasAiDialogue();

    boolean hasAiTranslate();

    boolean hasAiVisual();

    boolean hasAudioRecording();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasFileDelete();

    boolean hasFileSync();

    boolean hasJieliOta();

    boolean hasLivingMode();

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    boolean hasSimuInterpretation();

    boolean hasSlaveActive();

    boolean hasSlaveOta();

    boolean hasStaLive();

    boolean hasTakePicture();

    /**
     * When merging partial snapshots, update a flag only when its has-method is true. Otherwise an
     * unreported flag would overwrite known state with the default.
     */
    boolean hasVideoRecording();

    @Override
    boolean isInitialized();
}
