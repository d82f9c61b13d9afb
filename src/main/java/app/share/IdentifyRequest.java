/*
 * Carries the identity the client sends, in protobuf-style encoding where a numeric field at 0 or
 * an empty screenSize is left out. writeTo and computeSerializedSize test the same conditions, so
 * the computed size matches what is written. mergeFrom reads tags until tag 0 and skips unknown
 * ones.
 */
package app.share;

import java.io.IOException;

/**
 * Identifies the client on the long link: account id (1), the most sync and ack entries it takes
 * (2, 3), device type (4: 1 phone, 2 tablet, 3 TV) and screen size (5). Fields equal to their
 * defaults are not written.
 */
public final class IdentifyRequest extends ProtoMessage {

	public long accountId;
	public int maxSyncCount;
	public int maxAckCount;
	public int deviceType;
	/**
	 * Must not be null when writing or sizing, because both call equals on it; reset sets it to
	 * the empty string.
	 */
	public String screenSize;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public IdentifyRequest() {
		reset();
	}

	public IdentifyRequest reset() {
		accountId = 0L;
		maxSyncCount = 0;
		maxAckCount = 0;
		deviceType = 0;
		screenSize = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (accountId != 0L) {
			output.writeInt64(1, accountId);
		}
		if (maxSyncCount != 0) {
			output.writeInt32(2, maxSyncCount);
		}
		if (maxAckCount != 0) {
			output.writeInt32(3, maxAckCount);
		}
		if (deviceType != 0) {
			output.writeInt32(4, deviceType);
		}
		if (!screenSize.equals("")) {
			output.writeString(5, screenSize);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (accountId != 0L) {
			size += ProtoOutput.computeInt64Size(1, accountId);
		}
		if (maxSyncCount != 0) {
			size += ProtoOutput.computeInt32Size(2, maxSyncCount);
		}
		if (maxAckCount != 0) {
			size += ProtoOutput.computeInt32Size(3, maxAckCount);
		}
		if (deviceType != 0) {
			size += ProtoOutput.computeInt32Size(4, deviceType);
		}
		if (!screenSize.equals("")) {
			size += ProtoOutput.computeStringSize(5, screenSize);
		}
		return size;
	}

	public IdentifyRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped. When skipField reports false, reading stops and the
				// fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tags 8, 16, 24 and 32 are fields 1 to 4 as varints (field << 3). Tag 42 is field 5,
			// length-delimited (5 << 3 | 2).
			case 8: {
				accountId = input.readInt64();
				break;
			}
			case 16: {
				maxSyncCount = input.readInt32();
				break;
			}
			case 24: {
				maxAckCount = input.readInt32();
				break;
			}
			case 32: {
				deviceType = input.readInt32();
				break;
			}
			case 42: {
				screenSize = input.readString();
				break;
			}
			}
		}
	}
}
