package app.share;

import java.io.Serializable;

/**
 * A country of the phone sign-in list, and the phone number entered for it. It travels between
 * the sign-in screens in intents and arguments, so it is Serializable.
 */
public class CountryCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    /**
     * ISO region code, for example "IN".
     */
    public String regionCode;

    public String name;

    /**
     * Calling code without "+", for example "91".
     */
    public String dialCode;

    public String phoneNumber;

    /**
     * Key the list is sorted and indexed by.
     */
    public String sortKey;

    /**
     * 1 for a title row, 2 for the located country, 0 for a plain country.
     */
    public int type;

    public int index;
}
