/*
 * The class holds only an enum of logging levels, from NONE through BODY.
 */
package com.dorvolor.api.net.interceptor.log

class HttpLoggingInterceptor {
    enum class Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }
}
