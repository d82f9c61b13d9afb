/*
 * Carries the repeated discover blocks of field 1 to and from the wire. writeTo and
 * computeSerializedSize walk the same non-null entries, so the size matches the bytes written.
 * mergeFrom appends what it reads to the blocks already held.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the discover blocks (1, repeated). Fields equal to their defaults are not written.
 */
public final class BlockListResponse extends ProtoMessage {

	/**
	 * Null entries are skipped when writing and sizing; reset leaves an empty array, not null.
	 */
	public MessagePayload[] blocks;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public BlockListResponse() {
		reset();
	}

	public BlockListResponse reset() {
		blocks = new MessagePayload[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (blocks != null && blocks.length > 0) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					output.writeMessage(1, blocks[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (blocks != null && blocks.length > 0) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					size += ProtoOutput.computeMessageSize(1, blocks[i]);
				}
			}
		}
		return size;
	}

	public BlockListResponse mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown field is skipped; when skipping fails, reading stops with what was
				// merged so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag 10 is field 1 with the length-delimited wire type.
			case 10: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 10);
				int i = (blocks == null) ? 0 : blocks.length;
				final MessagePayload[] newArray = new MessagePayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(blocks, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by its repeated tag, which is read and
				// dropped here; the last entry leaves the next tag unread. With 2 blocks held and
				// 3 on the wire, the array is 5 long: slots 2 and 3 are read here and slot 4
				// below.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new MessagePayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new MessagePayload();
				input.readMessage(newArray[i]);
				blocks = newArray;
				break;
			}
			}
		}
	}
}
