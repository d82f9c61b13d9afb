/*
 * Carries an item id and an enabled flag as fields 1 and 2. writeTo and computeSerializedSize use
 * matching checks, and mergeFrom reads the fields back.
 */
package app.share;

import java.io.IOException;

/**
 * Enables or disables an item: item id (1), enabled flag (2), where 0 means enabled and 1
 * disabled. Fields equal to their defaults are not written.
 */
public final class SetItemEnabledRequest extends ProtoMessage {

	public long itemId;
	public int enabled;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetItemEnabledRequest() {
		reset();
	}

	public SetItemEnabledRequest reset() {
		itemId = 0L;
		enabled = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (itemId != 0L) {
			output.writeInt64(1, itemId);
		}
		// Since 0 is both the enabled value and the default, a request that enables an item sends
		// no field 2 at all, and a fresh reader gets 0 from reset().
		if (enabled != 0) {
			output.writeInt32(2, enabled);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (itemId != 0L) {
			size += ProtoOutput.computeInt64Size(1, itemId);
		}
		if (enabled != 0) {
			size += ProtoOutput.computeInt32Size(2, enabled);
		}
		return size;
	}

	public SetItemEnabledRequest mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 and tag 16 is field 2, both varints (1 << 3, 2 << 3).
			case 8: {
				itemId = input.readInt64();
				break;
			}
			case 16: {
				enabled = input.readInt32();
				break;
			}
			}
		}
	}
}
