package com.sydalio.android;

/**
 * The JSON tokens that TranslationCache.parseResponse expects from a ResponseReader.
 */
enum JsonToken {
    BEGIN_OBJECT,
    END_OBJECT
}
