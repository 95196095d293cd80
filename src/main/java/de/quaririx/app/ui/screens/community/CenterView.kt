/*
 * Defines two private center modes, CHAT and GRID, usable only in this file.
 */
package de.quaririx.app.ui.screens.community

private enum class CenterView { CHAT, GRID }
