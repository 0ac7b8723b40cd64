/**
 * A hidden field of a page's form: its name and value are sent when the form is submitted.
 */
public final class HiddenField {
    private final String name;
    private final String value;

    /**
     * Either value may be null when the input tag lacks that attribute, as showPage passes
     * attribute results straight in.
     */
    public HiddenField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
