/*
 * Holds five int switches that travel as protobuf varint fields 1 to 5. writeTo and
 * computeSerializedSize make the same five checks in the same order, so the computed byte count
 * matches the bytes written only while both are changed together. mergeFrom reads tags until the
 * input ends and sets each switch it meets, leaving the others as they were.
 */
package app.share;

import java.io.IOException;

/**
 * Five switches (1 to 5), each 1 on and 2 off. Fields equal to their defaults are not written.
 */
public final class SetNotificationsRequest extends ProtoMessage {

	public int firstSwitch;
	public int secondSwitch;
	public int thirdSwitch;
	public int fourthSwitch;
	public int fifthSwitch;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetNotificationsRequest() {
		reset();
	}

	public SetNotificationsRequest reset() {
		// Zero is neither 1 nor 2, so a freshly built or reset request sends none of the five
		// switches.
		firstSwitch = 0;
		secondSwitch = 0;
		thirdSwitch = 0;
		fourthSwitch = 0;
		fifthSwitch = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (firstSwitch != 0) {
			output.writeInt32(1, firstSwitch);
		}
		if (secondSwitch != 0) {
			output.writeInt32(2, secondSwitch);
		}
		if (thirdSwitch != 0) {
			output.writeInt32(3, thirdSwitch);
		}
		if (fourthSwitch != 0) {
			output.writeInt32(4, fourthSwitch);
		}
		if (fifthSwitch != 0) {
			output.writeInt32(5, fifthSwitch);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (firstSwitch != 0) {
			size += ProtoOutput.computeInt32Size(1, firstSwitch);
		}
		if (secondSwitch != 0) {
			size += ProtoOutput.computeInt32Size(2, secondSwitch);
		}
		if (thirdSwitch != 0) {
			size += ProtoOutput.computeInt32Size(3, thirdSwitch);
		}
		if (fourthSwitch != 0) {
			size += ProtoOutput.computeInt32Size(4, fourthSwitch);
		}
		if (fifthSwitch != 0) {
			size += ProtoOutput.computeInt32Size(5, fifthSwitch);
		}
		return size;
	}

	public SetNotificationsRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			// A tag of 0 means the input has ended. An unknown tag goes to skipField, and when
			// skipField returns false the read stops and keeps the switches read so far.
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Each tag is the field number shifted left by 3 plus wire type 0 (varint): 1 << 3 =
			// 8, then 16, 24, 32 and 40 for fields 2 to 5.
			case 8: {
				firstSwitch = input.readInt32();
				break;
			}
			case 16: {
				secondSwitch = input.readInt32();
				break;
			}
			case 24: {
				thirdSwitch = input.readInt32();
				break;
			}
			case 32: {
				fourthSwitch = input.readInt32();
				break;
			}
			case 40: {
				fifthSwitch = input.readInt32();
				break;
			}
			}
		}
	}
}
