/*
 * The coarse file kinds that FileTypeUtils.getFileFormat sorts extensions into.
 */
package com.dorvolor.common.file;

public enum FormatEnum {
    IMAGE, VIDEO, AUDIO, OTHER
}
