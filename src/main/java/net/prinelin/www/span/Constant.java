/*
 * Shared colour for link text spans, as a hex string.
 */
package net.prinelin.www.span;

public class Constant {
    public static final  String  SPAN_LINK_COLOR="#D31423";
}
