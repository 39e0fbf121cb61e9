package com.cyrebex.androidmarketmanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        /**
         * @string market_not_found_message_postfix
         */
        public static final int market_not_found_message_postfix=0x7f0d0043;
        /**
         * @string market_not_found_message_prefix
         */
        public static final int market_not_found_message_prefix=0x7f0d0044;
    }
}
