/*
 * Protocol-buffer envelope whose payload field carries another message already encoded as bytes.
 * writeTo and computeSerializedSize leave out the same default values (zero, empty or null token,
 * empty or null payload), so the size matches what is written. mergeFrom reads the fields in any
 * order and stops at tag 0 or at a field it cannot skip.
 */
package app.share;

import java.io.IOException;

/**
 * Envelope of a command sent to the server: command number, user id, device token, send time and the command's own request message as bytes: cmdId (1), uid (2), devToken (3), timestamp (4), payload (5). Fields equal to their defaults are
 * not written.
 */
public final class Packet extends ProtoMessage {

	public int cmdId;
	public long uid;
	public String devToken;
	public long timestamp;
	public byte[] payload;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public Packet() {
		reset();
	}

	public Packet reset() {
		cmdId = 0;
		uid = 0L;
		// A reset packet has an empty token and payload; writeTo leaves these out, as it does
		// null.
		devToken = "";
		timestamp = 0L;
		payload = new byte[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (cmdId != 0) {
			output.writeInt32(1, cmdId);
		}
		if (uid != 0L) {
			output.writeInt64(2, uid);
		}
		if (devToken != null && !devToken.equals("")) {
			output.writeString(3, devToken);
		}
		if (timestamp != 0L) {
			output.writeInt64(4, timestamp);
		}
		if (payload != null && payload.length > 0) {
			output.writeBytes(5, payload);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (cmdId != 0) {
			size += ProtoOutput.computeInt32Size(1, cmdId);
		}
		if (uid != 0L) {
			size += ProtoOutput.computeInt64Size(2, uid);
		}
		if (devToken != null && !devToken.equals("")) {
			size += ProtoOutput.computeStringSize(3, devToken);
		}
		if (timestamp != 0L) {
			size += ProtoOutput.computeInt64Size(4, timestamp);
		}
		if (payload != null && payload.length > 0) {
			size += ProtoOutput.computeBytesSize(5, payload);
		}
		return size;
	}

	public Packet mergeFrom(final ProtoInput input) {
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
			// 8, 16 and 32 are fields 1, 2 and 4 as varints.
			case 8: {
				cmdId = input.readInt32();
				break;
			}
			case 16: {
				uid = input.readInt64();
				break;
			}
			// Tag 26 is field 3 with wire type 2 (3 << 3 | 2), a length-delimited string; 42 is
			// field 5 in the same way, for the payload bytes.
			case 26: {
				devToken = input.readString();
				break;
			}
			case 32: {
				timestamp = input.readInt64();
				break;
			}
			case 42: {
				payload = input.readBytes();
				break;
			}
			}
		}
	}
}
