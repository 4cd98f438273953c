package com.rentanix.adlib.jsoup.select;

public class Selector$SelectorParseException extends IllegalStateException {
    /**
     * msg is a String.format pattern, so a literal percent sign must be written as "%%".
     */
    public Selector$SelectorParseException(String msg, Object... params) {
        super(String.format(msg, params));
    }
}
