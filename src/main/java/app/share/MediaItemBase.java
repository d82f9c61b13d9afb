/*
 * Holds the name, time stamp, sender, sender id and type shared by collection and folder items,
 * mapped to JSON keys through the annotations.
 */
package app.share;

public class MediaItemBase extends BaseModel {
	@JsonKey(value = "name")
	protected String name;

	@JsonKey(value = "time_stamp")
	protected long timeStamp;

	@JsonKey(value = "sender")
	protected String sender;

	@JsonKey(value = "sender_id")
	protected long senderId;

	/**
	 * Selection flag with no JSON key, so it is not among the mapped fields.
	 */
	public boolean selected;

	public String getName() {
		return name;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getType() {
		return type;
	}

	public String getSender() {
		return sender;
	}

	public long getSenderId() {
		return senderId;
	}

	@JsonKey(value = "type")
	public int type;

}
