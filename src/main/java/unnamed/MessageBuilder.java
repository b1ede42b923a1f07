/*
 * Builds one of two message kinds, selected by kind, each holding a start and an end integer whose
 * presence is tracked in bitField0. The buildPartial methods copy both values and turn set builder
 * bits into the message's presence bits. The typed mergeFrom methods do the reverse, copying only
 * present fields and appending unknown fields. Parsing from a CodedInput constructs a message and
 * merges it, and clone rebuilds the message and merges it into a fresh builder of the same kind.
 */
package unnamed;

public final class MessageBuilder extends MessageBuilder2 implements BuilderInterface {
    /**
     * Bit 1 marks intValue as set and bit 2 marks secondIntValue; no other bits are read here.
     */
    public int bitField0;
    public int intValue;
    public int secondIntValue;
    /**
     * 0 selects IntRangeMessage and any other value selects OtherRangeMessage in every switch.
     */
    public final int kind;

    public MessageBuilder(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final MessageLite build() {
        switch (kind) {
            case 0: {
                IntRangeMessage result = buildPartial0();
                result.isInitialized();
                return result;
            }
            default: {
                OtherRangeMessage result2 = buildPartial1();
                result2.isInitialized();
                return result2;
            }
        }
    }

    @Override
    public final Object clone() {
        switch (kind) {
            case 0:
                MessageBuilder builder = new MessageBuilder(0);
                // Copies through a built message, so only fields whose presence bit is set carry
                // over into the new builder.
                builder.mergeFrom(buildPartial0());
                return builder;
            default:
                MessageBuilder builder2 = new MessageBuilder(1);
                builder2.mergeFrom(buildPartial1());
                return builder2;
        }
    }

    @Override
    public final MessageBuilder2 mergeFrom(CodedInput codedInput, ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBuffer {
        switch (kind) {
            case 0: {
                // Stays null unless the parser reported a partly read message through the
                // exception.
                IntRangeMessage intRange = null;
                IntRangeMessage parsed;
                try {
                    try {
                        if (false) {
                            throw (InvalidProtocolBuffer) null;
                        }
                        IntRangeMessage.DEFAULT_PARSER.getClass();
                        parsed = new IntRangeMessage(codedInput);
                    } catch (InvalidProtocolBuffer exception) {
                        intRange = (IntRangeMessage) exception.unfinishedMessage;
                        throw exception;
                    }
                } catch (Throwable failure) {
                    // Keep whatever was parsed before the failure.
                    if (intRange != null) {
                        // Merging the partial message before rethrowing leaves the builder holding
                        // the fields that were read before the error.
                        mergeFrom(intRange);
                    }
                    throw failure;
                }
                mergeFrom(parsed);
                return this;
            }
            default: {
                OtherRangeMessage otherRange = null;
                OtherRangeMessage parsed;
                try {
                    try {
                        if (false) {
                            throw (InvalidProtocolBuffer) null;
                        }
                        OtherRangeMessage.DEFAULT_PARSER.getClass();
                        parsed = new OtherRangeMessage(codedInput);
                    } catch (InvalidProtocolBuffer exception2) {
                        otherRange = (OtherRangeMessage) exception2.unfinishedMessage;
                        throw exception2;
                    }
                } catch (Throwable failure) {
                    if (otherRange != null) {
                        mergeFrom(otherRange);
                    }
                    throw failure;
                }
                mergeFrom(parsed);
                return this;
            }
        }
    }

    @Override
    public final MessageBuilder2 mergeFrom(GeneratedMessage generatedMessage) {
        switch (kind) {
            case 0:
                // The cast fails with ClassCastException when the message type does not match
                // kind.
                mergeFrom((IntRangeMessage) generatedMessage);
                return this;
            default:
                mergeFrom((OtherRangeMessage) generatedMessage);
                return this;
        }
    }

    public IntRangeMessage buildPartial0() {
        IntRangeMessage intRange = new IntRangeMessage(this);
        int bitField0 = this.bitField0;
        // For bitField0 = 2, presenceBits ends as 2: the end value counts as present, and the
        // start value is copied but marked absent.
        int presenceBits = 0;

        if ((bitField0 & 1) == 1) {
            presenceBits = 1;
        }

        // Values are copied unconditionally; only the presence bits tell whether they were set.
        intRange.startValue = intValue;

        if ((bitField0 & 2) == 2) {
            presenceBits |= 2;
        }

        intRange.endValue = secondIntValue;
        intRange.presenceBits = presenceBits;
        return intRange;
    }

    public OtherRangeMessage buildPartial1() {
        OtherRangeMessage otherRange = new OtherRangeMessage(this);
        int bitField0 = this.bitField0;
        int presenceBits = 0;

        if ((bitField0 & 1) == 1) {
            presenceBits = 1;
        }

        otherRange.startValue = intValue;

        if ((bitField0 & 2) == 2) {
            presenceBits |= 2;
        }

        otherRange.endValue = secondIntValue;
        otherRange.presenceBits = presenceBits;
        return otherRange;
    }

    public void mergeFrom(IntRangeMessage other) {
        // Merging the shared default instance changes nothing, so the method returns at once.
        IntRangeMessage other2 = IntRangeMessage.DEFAULT_INSTANCE;

        if (other == other2) {
            return;
        }

        int presenceBits = other.presenceBits;

        // For presenceBits = 1 only intValue is overwritten and bit 1 set; secondIntValue and bit
        // 2 keep their previous state.
        if ((presenceBits & 1) == 1) {
            int newValue = other.startValue;
            bitField0 |= 1;
            this.intValue = newValue;
        }

        if ((presenceBits & 2) == 2) {
            int newValue2 = other.endValue;
            bitField0 |= 2;
            this.secondIntValue = newValue2;
        }

        this.unknownFields = this.unknownFields.concat(other.unknownFields);
    }

    /**
     * Mirrors the IntRangeMessage overload field for field, for the other kind.
     */
    public void mergeFrom(OtherRangeMessage other) {
        OtherRangeMessage other2 = OtherRangeMessage.DEFAULT_INSTANCE;

        if (other == other2) {
            return;
        }

        int presenceBits = other.presenceBits;

        if ((presenceBits & 1) == 1) {
            int newValue = other.startValue;
            bitField0 |= 1;
            this.intValue = newValue;
        }

        if ((presenceBits & 2) == 2) {
            int newValue2 = other.endValue;
            bitField0 |= 2;
            this.secondIntValue = newValue2;
        }

        this.unknownFields = this.unknownFields.concat(other.unknownFields);
    }
}
