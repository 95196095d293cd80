/*
 * Two dashboard modes, watching streams or going live, held in StreamsUiState.
 */
package de.quaririx.app.ui.screens.streams

enum class DashboardMode { WATCH, GO_LIVE }
