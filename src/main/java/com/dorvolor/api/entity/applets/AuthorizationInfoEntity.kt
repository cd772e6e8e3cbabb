/*
 * Holds name, avatar and gender, with a mutable authCode that defaults to empty.
 */
package com.dorvolor.api.entity.applets

class AuthorizationInfoEntity constructor(val name:String,val avatar:String,val gender:String,var authCode:String="")
