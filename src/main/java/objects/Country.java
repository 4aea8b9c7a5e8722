package objects;

/**
 * A country of the picker: name, lowercase alpha code (also the flag's drawable name), dialling
 * code without '+', and the number of digits of its national numbers.
 */
public class Country {
    private String name;
    private String alphacode;
    private String code;
    private int digits;

    public Country(String name, String alphacode, String code, int digits) {
        this.name = name;
        this.alphacode = alphacode;
        this.code = code;
        this.digits = digits;
    }

    public String getName() {
        return name;
    }

    public String getAlphacode() {
        return alphacode;
    }

    public String getCode() {
        return code;
    }

    public int getDigits() {
        return digits;
    }
}
