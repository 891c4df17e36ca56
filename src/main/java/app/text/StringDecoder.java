package app.text;

/**
 * Stand-in for the string decoder: the data of every hidden string was left out of this project,
 * so it decodes nothing and holds no text. Each method returns its second argument unchanged.
 */
public class StringDecoder {

    public static String decode(byte[] data, String value) {
        return value;
    }

    public static String decodeXor(byte[] data, String value) {
        return value;
    }
}
