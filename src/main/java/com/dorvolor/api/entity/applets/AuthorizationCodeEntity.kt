/*
 * Carries one authorization code string as an immutable value object.
 */
package com.dorvolor.api.entity.applets

class AuthorizationCodeEntity constructor(val code:String)
