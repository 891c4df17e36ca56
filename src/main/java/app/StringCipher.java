package app;

import app.text.StringDecoder;

/**
 * Stand-in for the string cipher: the same thing as {@link StringDecoder} under another name, so it
 * decodes nothing either.
 */
public class StringCipher extends StringDecoder {
}
