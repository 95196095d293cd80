/*
 * Names six studio sections as constants, and their declaration order fixes each ordinal.
 */
package de.quaririx.app.ui.screens.profile

enum class StudioScreen {
    HOME,
    ANALYTICS,
    MONETARISIERUNG,
    MODERATION,
    ACADEMY,
    EINSTELLUNGEN
}
