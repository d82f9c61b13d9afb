/*
 * Wraps a single string value in a model object that is read-only after construction.
 */
package app.share;

public class StringHolder extends BaseModel {

	private String value;

	public StringHolder(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
