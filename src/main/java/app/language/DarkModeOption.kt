/*
 * Holds one choice: an id, its shown label and a selection flag that can change.
 */
package app.language

class DarkModeOption(val id: Int, val label: String, var selected: Boolean)
