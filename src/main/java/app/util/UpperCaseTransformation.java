/*
 * Shows each lowercase ASCII letter as the uppercase letter at the same index. Other characters,
 * such as digits or accented letters, show unchanged.
 */
package app.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a-z as A-Z (the text itself stays as typed).
 */
public class UpperCaseTransformation extends ReplacementTransformationMethod {
    static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
