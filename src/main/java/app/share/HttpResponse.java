/*
 * Holds the reply to one task in protobuf-style encoding. writeTo and computeSerializedSize skip
 * each field that is at its default, and mergeFrom fills the fields from tags until tag 0.
 */
package app.share;

import java.io.IOException;

/**
 * Reply to a Mars task: HTTP-like status code (1), server time (2) and the command's own reply
 * message as bytes (3). Fields equal to their defaults are not written.
 */
public final class HttpResponse extends ProtoMessage {

	public int statusCode;
	public long serverTime;
	public byte[] body;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public HttpResponse() {
		reset();
	}

	public HttpResponse reset() {
		statusCode = 0;
		serverTime = 0L;
		// An empty array rather than null, so a reset reply writes no field 3 and body can be read
		// without a null check.
		body = new byte[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (statusCode != 0) {
			output.writeInt32(1, statusCode);
		}
		if (serverTime != 0L) {
			output.writeInt64(2, serverTime);
		}
		if (body != null && body.length > 0) {
			output.writeBytes(3, body);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (statusCode != 0) {
			size += ProtoOutput.computeInt32Size(1, statusCode);
		}
		if (serverTime != 0L) {
			size += ProtoOutput.computeInt64Size(2, serverTime);
		}
		if (body != null && body.length > 0) {
			size += ProtoOutput.computeBytesSize(3, body);
		}
		return size;
	}

	public HttpResponse mergeFrom(final ProtoInput input) {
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
			// Tags 8 and 16 are fields 1 and 2 as varints (wire type 0). Tag 26 is field 3,
			// length-delimited, and its bytes replace any earlier body.
			case 8: {
				statusCode = input.readInt32();
				break;
			}
			case 16: {
				serverTime = input.readInt64();
				break;
			}
			case 26: {
				body = input.readBytes();
				break;
			}
			}
		}
	}
}
