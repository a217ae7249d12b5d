/*
 * Defines two protobuf-lite messages for a pcid exchange: a request carrying bizName, scene, uid,
 * ip and sdkData, and a response carrying one pcid byte field. Each message keeps its values in
 * private fields plus a bitField0_ presence mask, writes only the fields whose bits are set, and
 * reads them back in the MERGE_FROM_STREAM branch of dynamicMethod, which the GeneratedMessageLite
 * runtime calls for parsing, merging, building and validation. Requests are assembled through
 * PcidRequestBuilder, whose setters copy-on-write into a private instance that starts from the
 * frozen DEFAULT_INSTANCE. Both messages treat every field as required, so validation fails until
 * each one is present.
 */
package com.platform.riskcontrol.sdk.core.anti.proto.pcid;

/**
 * Holder for the request and response types; the private constructor keeps it from being
 * instantiated.
 */
public final class AntiGetPcid {
  private AntiGetPcid() {}
  /**
   * Read-only view shared by PcidRequest and its builder, so either can be read through one type;
   * each hasX reports the presence bit, not whether the value differs from its default.
   */
  public interface AntiGetPcidProxyHwRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasBizName();
    java.lang.String getBizName();
    com.google.protobuf.ByteString
        getBizNameBytes();

    boolean hasScene();
    java.lang.String getScene();
    com.google.protobuf.ByteString
        getSceneBytes();

    boolean hasUid();
    long getUid();

    boolean hasIp();
    int getIp();

    boolean hasSdkData();
    com.google.protobuf.ByteString getSdkData();
  }
  public  static final class PcidRequest extends
      com.google.protobuf.GeneratedMessageLite<
          PcidRequest, PcidRequest.PcidRequestBuilder> implements
      AntiGetPcidProxyHwRequestOrBuilder {
    /**
     * Defaults are the empty string and empty ByteString rather than null, so getters never return
     * null before a field is set; uid_ and ip_ start at 0.
     */
    private PcidRequest() {
      bizName_ = "";
      scene_ = "";
      sdkData_ = com.google.protobuf.ByteString.EMPTY;
    }
    // Presence bits, one per field.
    private int bitField0_;
    // -1 = not computed yet, 0 = not initialized, 1 = initialized.
    private byte memoizedIsInitialized = -1;
    private java.lang.String bizName_;
    /**
     * Bit 0x01 is set by setBizName or by parsing tag 10; setting an empty string still counts as
     * present.
     */
    public boolean hasBizName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public java.lang.String getBizName() {
      return bizName_;
    }
    public com.google.protobuf.ByteString
        getBizNameBytes() {
      // A new UTF-8 ByteString is built on every call; nothing is cached.
      return com.google.protobuf.ByteString.copyFromUtf8(bizName_);
    }
    /**
     * Private, so only the builder reaches it, after copyOnWrite; null is rejected before the bit
     * is set, so a failed call leaves presence unchanged.
     */
    private void setBizName(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
      bizName_ = value;
    }

    private java.lang.String scene_;
    public boolean hasScene() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public java.lang.String getScene() {
      return scene_;
    }
    public com.google.protobuf.ByteString
        getSceneBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(scene_);
    }
    private void setScene(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      scene_ = value;
    }

    private long uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getUid() {
      return uid_;
    }
    /**
     * Any long, including 0, marks uid present, since presence comes from the bit and not from the
     * value.
     */
    private void setUid(long value) {
      bitField0_ |= 0x00000004;
      uid_ = value;
    }

    private int ip_;
    public boolean hasIp() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getIp() {
      return ip_;
    }
    private void setIp(int value) {
      bitField0_ |= 0x00000008;
      ip_ = value;
    }

    private com.google.protobuf.ByteString sdkData_;
    public boolean hasSdkData() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public com.google.protobuf.ByteString getSdkData() {
      return sdkData_;
    }
    private void setSdkData(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
      sdkData_ = value;
    }

    /**
     * Fields go out in ascending field number, each only when its presence bit is set, then
     * unknown fields kept from parsing are appended so a parse-and-rewrite round trip keeps them.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeString(1, getBizName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeString(2, getScene());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, uid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // writeInt32 sign-extends negative values, so they take ten varint bytes.
        output.writeInt32(4, ip_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, sdkData_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until first computed; after that the cached total is
      // returned, so the count is done once per instance.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Tag byte plus length varint plus UTF-8 bytes: a bizName of "ab" adds 1 + 1 + 2 = 4.
        size += com.google.protobuf.CodedOutputStream.computeStringSize(1, getBizName());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getScene());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream.computeInt64Size(3, uid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // An ip of 300 adds 1 tag byte plus 2 varint bytes = 3; an ip of -1 adds 1 + 10 = 11.
        size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, ip_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream.computeBytesSize(5, sdkData_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Starts from the shared default, so a fresh builder has no presence bits set.
     */
    public static PcidRequestBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Wraps a private PcidRequest held in instance; getters read it directly and setters return
     * this for chaining.
     */
    public static final class PcidRequestBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid.PcidRequest, PcidRequestBuilder>
        implements
        com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid.AntiGetPcidProxyHwRequestOrBuilder {
      private PcidRequestBuilder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasBizName() {
        return instance.hasBizName();
      }
      public java.lang.String getBizName() {
        return instance.getBizName();
      }
      public com.google.protobuf.ByteString
          getBizNameBytes() {
        return instance.getBizNameBytes();
      }
      public PcidRequestBuilder setBizName(
          java.lang.String value) {
        // copyOnWrite runs first so that a message already returned by build() from this builder
        // is not changed by the later set.
        copyOnWrite();
        instance.setBizName(value);
        return this;
      }

      public boolean hasScene() {
        return instance.hasScene();
      }
      public java.lang.String getScene() {
        return instance.getScene();
      }
      public com.google.protobuf.ByteString
          getSceneBytes() {
        return instance.getSceneBytes();
      }
      public PcidRequestBuilder setScene(
          java.lang.String value) {
        copyOnWrite();
        instance.setScene(value);
        return this;
      }

      public boolean hasUid() {
        return instance.hasUid();
      }
      public long getUid() {
        return instance.getUid();
      }
      public PcidRequestBuilder setUid(long value) {
        copyOnWrite();
        instance.setUid(value);
        return this;
      }

      public boolean hasIp() {
        return instance.hasIp();
      }
      public int getIp() {
        return instance.getIp();
      }
      public PcidRequestBuilder setIp(int value) {
        copyOnWrite();
        instance.setIp(value);
        return this;
      }

      public boolean hasSdkData() {
        return instance.hasSdkData();
      }
      public com.google.protobuf.ByteString getSdkData() {
        return instance.getSdkData();
      }
      public PcidRequestBuilder setSdkData(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSdkData(value);
        return this;
      }

    }
    /**
     * Single entry the GeneratedMessageLite runtime uses for new instances, validation, builders,
     * merging, parsing and the parser; each MethodToInvoke constant picks a branch, and any
     * constant not listed throws UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new PcidRequest();
        }
        case IS_INITIALIZED: {
          // Cached outcome: 1 means every required field was present, 0 means one was missing; a
          // non-null return (the default instance) signals success and null signals failure.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 says whether to store the outcome; when false the check runs again on the next
          // call.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();

          // Every field is required.
          if (!hasBizName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          if (!hasScene()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          if (!hasUid()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          if (!hasIp()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          if (!hasSdkData()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          // Reached only when all five bits are set; a request missing just sdkData returns null
          // at the last check instead.
          if (shouldMemoize) {
              memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        // No repeated or nested fields exist, so nothing needs freezing here.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new PcidRequestBuilder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          PcidRequest other = (PcidRequest) arg1;
          // Each visitX receives both presence flags and both values and returns the value to
          // keep; which side wins depends on the visitor passed in.
          bizName_ = visitor.visitString(
              hasBizName(), bizName_,
              other.hasBizName(), other.bizName_);
          scene_ = visitor.visitString(
              hasScene(), scene_,
              other.hasScene(), other.scene_);
          uid_ = visitor.visitLong(
              hasUid(), uid_,
              other.hasUid(), other.uid_);
          ip_ = visitor.visitInt(
              hasIp(), ip_,
              other.hasIp(), other.ip_);
          sdkData_ = visitor.visitByteString(
              hasSdkData(), sdkData_,
              other.hasSdkData(), other.sdkData_);
          // Only the merge visitor ORs presence bits, so a field present in other becomes present
          // here; other visitors leave bitField0_ untouched.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tag = (field number << 3) | wire type.
              int tag = input.readTag();
              // Field 1 length-delimited gives (1<<3)|2 = 10, field 3 varint gives (3<<3)|0 = 24,
              // field 5 length-delimited gives (5<<3)|2 = 42.
              switch (tag) {
                // readTag returns 0 at the end of input, which ends the loop.
                case 0:
                  done = true;
                  break;
                default: {
                  // Tags not listed below are stored as unknown fields; a false return, as at the
                  // end of a group, stops parsing.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // A repeated tag overwrites the earlier value, so the last occurrence wins.
                case 10: {
                  String s = input.readString();
                  bitField0_ |= 0x00000001;
                  bizName_ = s;
                  break;
                }
                case 18: {
                  String s = input.readString();
                  bitField0_ |= 0x00000002;
                  scene_ = s;
                  break;
                }
                case 24: {
                  bitField0_ |= 0x00000004;
                  uid_ = input.readInt64();
                  break;
                }
                case 32: {
                  bitField0_ |= 0x00000008;
                  ip_ = input.readInt32();
                  break;
                }
                case 42: {
                  bitField0_ |= 0x00000010;
                  sdkData_ = input.readBytes();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod cannot throw checked exceptions, so parse errors are wrapped in
            // RuntimeException with the partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // A plain IOException is first turned into InvalidProtocolBufferException so callers
            // unwrap one error type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // MERGE_FROM_STREAM has no return, so once its loop ends control falls into this case and
        // returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation: the volatile PARSER lets threads read a published parser
          // without locking, and the lock lets only one thread build it.
          if (PARSER == null) {    synchronized (PcidRequest.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Created and frozen once at class load; serves as the builder prototype, the parser's
     * template and the non-null success value of IS_INITIALIZED.
     */
    private static final PcidRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new PcidRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<PcidRequest> PARSER;
  }

  /**
   * Read-only view of the response, shared by PcidResponse and its builder.
   */
  public interface AntiGetPcidProxyHwResponseOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasPcid();
    com.google.protobuf.ByteString getPcid();
  }
  /**
   * pcid_ is assigned only in the constructor, VISIT and MERGE_FROM_STREAM, so it gets a real
   * value through parsing or merging.
   */
  public  static final class PcidResponse extends
      com.google.protobuf.GeneratedMessageLite<
          PcidResponse, PcidResponse.PcidResponseBuilder> implements
      AntiGetPcidProxyHwResponseOrBuilder {
    private PcidResponse() {
      pcid_ = com.google.protobuf.ByteString.EMPTY;
    }
    // Presence bits, one per field.
    private int bitField0_;
    // -1 = not computed yet, 0 = not initialized, 1 = initialized.
    private byte memoizedIsInitialized = -1;
    private com.google.protobuf.ByteString pcid_;
    public boolean hasPcid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public com.google.protobuf.ByteString getPcid() {
      return pcid_;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Field 1 length-delimited uses tag 10; a 16-byte pcid writes 1 + 1 + 16 = 18 bytes.
        output.writeBytes(1, pcid_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, pcid_);
      }
      // Unknown fields kept from parsing count toward the size just as writeTo emits them.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static PcidResponseBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads pcid through the wrapped instance, which starts as the shared default.
     */
    public static final class PcidResponseBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid.PcidResponse, PcidResponseBuilder>
        implements
        com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid.AntiGetPcidProxyHwResponseOrBuilder {
      private PcidResponseBuilder() {
        super(DEFAULT_INSTANCE);
      }


      public boolean hasPcid() {
        return instance.hasPcid();
      }
      public com.google.protobuf.ByteString getPcid() {
        return instance.getPcid();
      }

    }
    @Override
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new PcidResponse();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();

          // pcid is the only required field, so a response parsed from an empty buffer fails
          // validation.
          if (!hasPcid()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }

          if (shouldMemoize) {
              memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new PcidResponseBuilder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          PcidResponse other = (PcidResponse) arg1;
          pcid_ = visitor.visitByteString(
              hasPcid(), pcid_,
              other.hasPcid(), other.pcid_);
          // As in the request, only the merge visitor carries presence over from other.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tag = (field number << 3) | wire type.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1<<3)|2, field 1 as length-delimited bytes.
                case 10: {
                  bitField0_ |= 0x00000001;
                  pcid_ = input.readBytes();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Reached by fall-through after MERGE_FROM_STREAM finishes, as well as directly.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy creation as the request parser, locked on PcidResponse.class.
          if (PARSER == null) {    synchronized (PcidResponse.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Frozen once at class load and shared as builder prototype, parser template and
     * IS_INITIALIZED success value.
     */
    private static final PcidResponse DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new PcidResponse();
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<PcidResponse> PARSER;
  }
}
