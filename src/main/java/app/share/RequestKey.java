/*
 * Holds a server-pushed notice as seven tagged fields, and mergeFrom maps each tag back to its
 * field. writeTo and computeSerializedSize must test each field with the same condition, so that
 * the size reported matches the bytes written. Zero values and an empty payload are never written,
 * so a reader cannot tell them from absent fields.
 */
package app.share;

import java.io.IOException;

/**
 * A notice pushed by the server: op code (1), chat type (2), inbox sequence (3), message id (4),
 * session (5), sender (6) and the op code's own message as bytes (7). Fields equal to their
 * defaults are not written.
 */
public final class RequestKey extends ProtoMessage {

	public int opCode;
	public int type;
	public long seq;
	public long msgId;
	public long sessionId;
	public long senderId;
	public byte[] payload;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public RequestKey() {
		reset();
	}

	public RequestKey reset() {
		opCode = 0;
		type = 0;
		seq = 0L;
		msgId = 0L;
		sessionId = 0L;
		senderId = 0L;
		// An empty array rather than null, so writeTo and computeSerializedSize find nothing to
		// write for a fresh message.
		payload = new byte[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (opCode != 0) {
			output.writeInt32(1, opCode);
		}
		if (type != 0) {
			output.writeInt32(2, type);
		}
		if (seq != 0L) {
			output.writeInt64(3, seq);
		}
		if (msgId != 0L) {
			output.writeInt64(4, msgId);
		}
		if (sessionId != 0L) {
			output.writeInt64(5, sessionId);
		}
		if (senderId != 0L) {
			output.writeInt64(6, senderId);
		}
		if (payload != null && payload.length > 0) {
			output.writeBytes(7, payload);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (opCode != 0) {
			size += ProtoOutput.computeInt32Size(1, opCode);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(2, type);
		}
		if (seq != 0L) {
			size += ProtoOutput.computeInt64Size(3, seq);
		}
		if (msgId != 0L) {
			size += ProtoOutput.computeInt64Size(4, msgId);
		}
		if (sessionId != 0L) {
			size += ProtoOutput.computeInt64Size(5, sessionId);
		}
		if (senderId != 0L) {
			size += ProtoOutput.computeInt64Size(6, senderId);
		}
		if (payload != null && payload.length > 0) {
			size += ProtoOutput.computeBytesSize(7, payload);
		}
		return size;
	}

	/**
	 * Fields that are read overwrite the current values, and fields absent from the input keep
	 * them, so call reset first when parsing into a reused instance.
	 */
	public RequestKey mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				opCode = input.readInt32();
				break;
			}
			case 16: {
				type = input.readInt32();
				break;
			}
			case 24: {
				seq = input.readInt64();
				break;
			}
			case 32: {
				msgId = input.readInt64();
				break;
			}
			case 40: {
				sessionId = input.readInt64();
				break;
			}
			case 48: {
				senderId = input.readInt64();
				break;
			}
			// Tag 58 is field 7 with wire type 2 (7 << 3 | 2). The bytes are stored as read and
			// are not parsed here.
			case 58: {
				payload = input.readBytes();
				break;
			}
			}
		}
	}
}
