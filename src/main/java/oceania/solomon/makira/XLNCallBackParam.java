package oceania.solomon.makira;

/**
 * One parameter of a "callCB" message to Unity: its value as text and its type code
 * (1 = number as text, 2 = text).
 */
public class XLNCallBackParam {
    /**
     * Both fields are final, so a param never changes after it is built.
     */
    private final String value;
    private final int type;

    public XLNCallBackParam(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
