package app.share;

/**
 * Wire format helpers: a tag is the field number shifted left by 3 plus the wire type.
 */
public final class ProtoWire {

    static final int WIRETYPE_VARINT = 0;
    static final int WIRETYPE_FIXED64 = 1;
    static final int WIRETYPE_LENGTH_DELIMITED = 2;
    static final int WIRETYPE_START_GROUP = 3;
    static final int WIRETYPE_END_GROUP = 4;
    static final int WIRETYPE_FIXED32 = 5;

    private ProtoWire() {
    }

    static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << 3) | wireType;
    }

    static int getTagWireType(int tag) {
        return tag & 7;
    }

    static int getTagFieldNumber(int tag) {
        return tag >>> 3;
    }

    /**
     * Skips the field whose tag was just read. Returns false for an end-group tag, which ends the
     * enclosing message.
     */
    public static boolean skipField(ProtoInput input, int tag) {
        switch (getTagWireType(tag)) {
            case WIRETYPE_VARINT:
                input.readInt64();
                return true;
            case WIRETYPE_FIXED64:
                input.skipRawBytes(8);
                return true;
            case WIRETYPE_LENGTH_DELIMITED:
                input.skipRawBytes(input.readRawVarint32());
                return true;
            case WIRETYPE_START_GROUP:
                while (true) {
                    int next = input.readTag();
                    if (next == 0 || !skipField(input, next)) {
                        break;
                    }
                }
                input.checkLastTagWas(makeTag(getTagFieldNumber(tag), WIRETYPE_END_GROUP));
                return true;
            case WIRETYPE_END_GROUP:
                return false;
            case WIRETYPE_FIXED32:
                input.skipRawBytes(4);
                return true;
            default:
                throw new ProtoException("invalid wire type in tag " + tag);
        }
    }

    /**
     * Counts the fields with this tag that follow one another from the current position (the
     * first one's tag already read), and leaves the input where it was.
     */
    public static int getRepeatedFieldArrayLength(ProtoInput input, int tag) {
        int count = 1;
        int start = input.getPosition();
        input.skipField(tag);
        while (input.readTag() == tag) {
            input.skipField(tag);
            count++;
        }
        input.rewindToPosition(start);
        return count;
    }
}
