/*
 * Declares a final class with no members.
 */
package info.zalmenex.android.tuboroid.core.data.common;

public final class CommonConstants {
}
