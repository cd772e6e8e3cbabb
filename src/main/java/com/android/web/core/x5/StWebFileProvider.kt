/*
 * Subclasses AndroidX FileProvider without changes, giving a separate class that serves file
 * content URIs.
 */
package com.android.web.core.x5

import androidx.core.content.FileProvider

class StWebFileProvider : FileProvider()
