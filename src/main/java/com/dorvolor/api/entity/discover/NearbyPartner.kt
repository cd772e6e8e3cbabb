/*
 * Carries a single url string as an immutable value object.
 */
package com.dorvolor.api.entity.discover

class NearbyPartner constructor(val url:String)
